/*
 * Challenge request for the phone channel. It carries the phone to call, optional extra
 * transaction details, and two flags that OOBPhonePMAcsp turns into message keys, and it renders
 * the phone as one dial string.
 */
package com.rsa.csd.mcf.acsp.oob.payload;

import com.taldania.utils.Utils;
import com.rsa.csd.mcf.acsp.oob.IOOBAdditionalInfo;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;

public class OOBPhoneChallengeRequestPayload  implements CredentialChallengeRequestPayload  {
	
	 /**
	  * When true, OOBPhonePMAcsp adds NO_OP to the notification message map.
	  */
	 boolean noOp;
	 /**
	  * When true, OOBPhonePMAcsp adds COLLECTION_FLOW to the notification message map.
	  */
	 boolean tokenCollectionFlow;
	 PhoneInfo phoneInfo;
	 IOOBAdditionalInfo additionalInfo;

	 
		public boolean isNoOp() {
			return noOp;
		}

		public void setNoOp(boolean noOp) {
			this.noOp = noOp;
		}
		
		public PhoneInfo getPhoneInfo() {
			return phoneInfo;
		}

		public void setPhoneInfo(PhoneInfo phoneInfo) {
			this.phoneInfo = phoneInfo;
		}

		public IOOBAdditionalInfo getAdditionalInfo() {
			return additionalInfo;
		}

		public void setAdditionalInfo(IOOBAdditionalInfo additionalInfo) {
			this.additionalInfo = additionalInfo;
		}

		public boolean isTokenCollectionFlow() {
			return tokenCollectionFlow;
		}

		public void setTokenCollectionFlow(boolean tokenCollectionFlow) {
			this.tokenCollectionFlow = tokenCollectionFlow;
		}

	@Override
	public String formatContactInfo() {
		// Requires phoneInfo to be set. The parts are joined with no separators, and the extension
		// follows a "#" only when Utils.isNull reports it present. For country "1", area "555",
		// number "0100" and extension "42" the result is "15550100#42".
		StringBuffer sb = new StringBuffer();
		sb.append(this.phoneInfo.getCountryCode());
		sb.append(this.phoneInfo.getAreaCode());
		sb.append(this.phoneInfo.getPhoneNumber());
		if(!Utils.isNull(this.phoneInfo.getExtension())) {
			sb.append("#");
			sb.append(this.phoneInfo.getExtension());
		}
		return sb.toString();
	}

}
