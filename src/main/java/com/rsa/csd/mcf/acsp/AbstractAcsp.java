package com.rsa.csd.mcf.acsp;

import com.taldania.api.IAdditionalInfo;
import com.rsa.csd.api.policy.ActionCode;

/**
 * The Class AbstractAcsp.
 */
public abstract class AbstractAcsp implements AuthCredentialServiceProvider {
	
	/** The acsp type. */
	protected AcspType acspType;
	
	/** The acsp metadata. */
	protected AcspMetaData acspMetadata;
	
	/** The additional info. */
	protected IAdditionalInfo additionalInfo = null;
	/* (non-Javadoc)
	 * @see com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider#setAcspType(com.rsa.csd.mcf.acsp.AcspType)
	 */
	public void setAcspType(AcspType acspType) {
		// The type is only stored here; callers that need it in the metadata must also set it
		// there, since this field and acspMetadata.getAcspType() are kept apart.
		this.acspType = acspType;
		
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider#getAcspType()
	 */
	public AcspType getAcspType() {
		return acspType;
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider#setAcspMetadata(com.rsa.csd.mcf.acsp.AcspMetaData)
	 */
	public void setAcspMetadata(AcspMetaData acspMetadata) {
		this.acspMetadata = acspMetadata;
		
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider#getAcspMetadata()
	 */
	public AcspMetaData getAcspMetadata() {
		return acspMetadata;
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider#setActionCode(com.rsa.csd.api.policy.ActionCode)
	 */
	public void setActionCode(ActionCode actionCode) {
		
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider#getActionCode()
	 */
	public ActionCode getActionCode() {
		// The action code is neither stored nor returned here, so subclasses that rely on it must
		// override both this getter and setActionCode.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider#isCountFailureManaged()
	 */
	public boolean isCountFailureManaged() {
		// Defaults to true; a provider that keeps its own failure count overrides this.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider#isEnrollmentRequired()
	 */
	public boolean isEnrollmentRequired() {
		// Defaults to true; a provider usable without enrollment overrides this.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider#getAdditionalInfo()
	 */
	public IAdditionalInfo getAdditionalInfo() {
		return additionalInfo;
	}

	/* (non-Javadoc)
	 * @see com.rsa.csd.mcf.acsp.AuthCredentialServiceProvider#setAdditionalInfo(com.taldania.api.IAdditionalInfo)
	 */
	public void setAdditionalInfo(IAdditionalInfo additionalInfo) {		
		// Stores the reference as given, so later changes by the caller are seen through
		// getAdditionalInfo().
		this.additionalInfo = additionalInfo;
		
	}

}
