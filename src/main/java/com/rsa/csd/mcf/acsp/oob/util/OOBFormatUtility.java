package com.rsa.csd.mcf.acsp.oob.util;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Utils;
import com.taldania.validator.Validator;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.oob.exceptions.OOBAcspFormatException;
import com.rsa.csd.mcf.acsp.oob.payload.EmailInfo;
import com.rsa.csd.mcf.acsp.oob.payload.OOBActionType;
import com.rsa.csd.mcf.acsp.oob.payload.OOBActionTypeList;
import com.rsa.csd.mcf.acsp.oob.payload.OOBContactInfoObject;
import com.rsa.csd.mcf.acsp.oob.payload.OOBEmailChallengeRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBInfoRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBManagementRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.OOBPhoneChallengeRequestPayload;
import com.rsa.csd.mcf.acsp.oob.payload.PhoneInfo;
import com.rsa.csd.mcf.payload.CredentialPayload;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OOBFormatUtility {

	static MCFConfigService mcfConfigService;
	/**
	 * Telephone number in passmark  is composed of 4 parts
	 */
	public static final String TELEPHONE_PART_COUNTRY = "c";
	public static final String TELEPHONE_PART_AREA = "a";
	public static final String TELEPHONE_PART_PHONE = "p";
	public static final String TELEPHONE_PART_EXTN = "e";
	
	/**
	 * Values for different OOB payload requests
	 */
	public static final String VAL_SUBJECT_KEY = "subject";
	public static final String TOKEN_COLLECTION_KEY = "tokencollection";
	public static final String VAL_LABEL_KEY = "label";
	public static final String VAL_EMAIL_ADDRESS_KEY = "address";
	public static final String VAL_DATE_KEY = "lastModified";
	public static final String VAL_AREA_CODE = "areaCode";
	public static final String VAL_COUNTRY_CODE = "countryCode" ;
	public static final String VAL_FROMADDR_KEY = "fromaddress";
	public static final String VAL_FROMNAME_KEY = "fromname";
	public static final String VAL_PHONE_NUMBER = "phoneNumber" ;
	public static final String VAL_PHONE_EXTN = "extension";
	public static final String VAL_REFERENCE_KEY = "reference";
	public static final String VAL_ACTIONTYPE_KEY = "actiontype";
	
	private static final String PHONEINFO_FILE_NAME = "validate.phoneInfo";
	private static final String PHONECHALLENGE_FILE_NAME = "validate.phoneChallenge";
	private static final String EMAILCHALLENGE_FILE_NAME = "validate.emailChallenge";
	private static final String EMAILINFO_FILE_NAME = "validate.emailInfo";

	
	/**
	 * Given a contact info object for phone (PhoneInfo), convert into a passmark contact object with a channel type of phone.
	 * 
	 * @param info
	 * @return
	 * @throws AcspException
	 */
	public static PassMarkContact convertPhoneInfoToPMContact(PhoneInfo info) throws AcspException{
		if (info == null){
			throw new AcspException("Provided info object is null");
		}
		
		PassMarkContact c = new PassMarkContact();
		if(Utils.isNotNull(info.getLabel())){
			// Labels are stored in lower case, so labels that differ only in case match once
			// converted.
			c.setLabel(info.getLabel().toLowerCase());
		}
		c.setDefault(info.isDefaultFlag());
		
		Timestamp t = getContactTimestamp(info);
		
		c.setLastChanged(t);
		
		Map phoneMap = new HashMap();
		phoneMap.put(TELEPHONE_PART_AREA, info.getAreaCode());
		phoneMap.put(TELEPHONE_PART_COUNTRY, info.getCountryCode());
		phoneMap.put(TELEPHONE_PART_PHONE, info.getPhoneNumber());
		phoneMap.put(TELEPHONE_PART_EXTN, info.getExtension());
		
		// With no phone number the address is left null even if the other parts are set, so the
		// area, country and extension are dropped.
		if (info.getPhoneNumber() == null){
			c.setAddress(null);
		}
		else{
			c.setAddress(Utils.encode(phoneMap));
		}
		
		c.setChannelType(PassMarkChannelType.PHONE);
		
		return c;
	}
	
	/**
	 * Returns the timestamp from info provided.  no info is provided then return null.   Info must contain a last modified timestamp
	 * in order to return a timestamp object
	 * 
	 * @param o
	 * @return
	 * @throws AcspException
	 */
	public static Timestamp getContactTimestamp(OOBContactInfoObject o) throws AcspException{
		if (o == null){
			return null;
		}
	
		String given = o.getLastModified();
		if (Utils.isNull(given)){
			return null;
		}
		else{
			Date d = null;
			Timestamp t = null;
			try{
				d = DateTimeUtils.fromISODate(given);
				t = new Timestamp(d.getTime());
			}
			catch(PassMarkException e){
				throw new OOBAcspFormatException("Date not properly formatted " + given);
			}
			return t;
		}
	}
	
	public static String getTimestampString(PassMarkContact pm){
		if (pm == null){
			return null;
		}
		
		Timestamp t = pm.getLastChanged();
		
		if (t == null){
			return null;
		}
		
		Date d = new Date(t.getTime());
		String s = DateTimeUtils.toLocalIsoDate(d);
		
		return s;
	}
	
	/**
	 * Given a PassMark channel type (PassMarkChannelType.EMAIL or PassMarkChannelType.PHONE) and a contact object, return
	 * a PassMarkContact.  If email type, then info object must be an EmailInfo object.  Otherwise
	 * info must be a PhoneInfo object.
	 * 
	 * @param type
	 * @param o
	 * @return
	 * @throws AcspException
	 */
	public static PassMarkContact convertInfoObjToPMContact(PassMarkChannelType type, OOBContactInfoObject o) throws AcspException{
			// Any type other than EMAIL is treated as phone; a mismatched info object fails the
			// cast with ClassCastException.
			if (type == PassMarkChannelType.EMAIL){
				EmailInfo einfo = (EmailInfo) o;
				
				return convertEmailInfoToPMContact(einfo);
			}
			else {
				PhoneInfo pinfo = (PhoneInfo) o;
				
				return convertPhoneInfoToPMContact(pinfo);
			}
	}

	/**
	 * Convert a passmark contact, given a certain channel type (PassMarkChannelType.EMAIL or PassMarkChannelType.PHONE) to a class type
	 * of either EmailInfo or PhoneInfo.
	 * 
	 * @param type
	 * @param c
	 * @return
	 * @throws AcspException
	 */
	public static OOBContactInfoObject convertPMContactToInfoObj(PassMarkChannelType type, PassMarkContact c) throws AcspException{
		
		OOBContactInfoObject o = null;
		
		// Any type other than PHONE, including null, is treated as email.
		if (type == PassMarkChannelType.PHONE){
			PhoneInfo pinfo = convertPassMarkContactToPhone(c);
			o = pinfo;
		}
		else{
			EmailInfo einfo = new EmailInfo();
		
			einfo.setLabel(c.getLabel());
			einfo.setDefaultFlag(c.isDefault());
			einfo.setAddress(c.getAddress());
			einfo.setReference(c.getReferenceNumber());
			einfo.setLastModified(getTimestampString(c));
			
			o = einfo;
		}
		
		// The timestamp is set again here for both branches, so for email it overwrites the value
		// set above with the same string.
		String timestr = getTimestampString(c);
		o.setLastModified(timestr);
		
		return o;
	}
	
	/**
	 * Given an encoded passmark phone address, format it as +country-area-phone with an
	 * optional x extension.  If no phone number is present, return "".  Email addresses
	 * are returned untouched.
	 * 
	 * @param type
	 * @param address
	 * @return
	 */
	public static String formatAuthentifyContactAddress(PassMarkChannelType type, String address) throws AcspException{
		//Return emails untouched
		if (type == PassMarkChannelType.EMAIL){
			return address;
		}
		
		Map phoneMap;
		try{
			phoneMap = Utils.decode(address);
		} catch(Exception e){
			throw new AcspException("Unable to decode phone string " + address + " " + e.getMessage());
		}
		
		// An empty decode result means the address was not in encoded map form; it is returned
		// unchanged instead of as "".
		if (phoneMap.isEmpty()){
			return address;
		}
		
		// The initial capacity is only a sizing hint; longer numbers grow the buffer.
		StringBuffer reformatted = new StringBuffer(13);
		
		String country_part = (String)phoneMap.get(TELEPHONE_PART_COUNTRY);
		String area_part = (String) phoneMap.get(TELEPHONE_PART_AREA);
		String phone_part = (String) phoneMap.get(TELEPHONE_PART_PHONE);
		String extn_part = (String) phoneMap.get(TELEPHONE_PART_EXTN);
		
		// With a blank phone part the result is "", even when country, area or extension are
		// present.
		if (phone_part == null || phone_part.equals("")){
			//Do not process if phone number is null
		} else {
			//add Country Code if specified
			if (country_part != null && !country_part.equals("")){
				reformatted.append("+");
				reformatted.append(country_part);
				reformatted.append("-");
			}
			//add area Code if specified
			if ( area_part != null && !area_part.equals("")){
				reformatted.append(area_part);
				reformatted.append("-");
				reformatted.append(phone_part);
			} else {
				reformatted.append(phone_part);
			}
			//add Extension if specified
			if (extn_part != null && !extn_part.equals("")){
				reformatted.append("x");
				reformatted.append(extn_part);
			}
		}
		
		return reformatted.toString();
	}
	
	/**
	 * Given an encoded passmark phone address, return the country, area and phone parts
	 * concatenated.  Email addresses are returned untouched.
	 * 
	 * @param type
	 * @param address
	 * @return
	 */
	public static String formatContactAddress(PassMarkChannelType type, String address) throws AcspException{
		//Return emails untouched
		if (type == PassMarkChannelType.EMAIL){
			return address;
		}
		
		Map phoneMap;
		try{
			phoneMap = Utils.decode(address);
		} catch(Exception e){
			throw new AcspException("Unable to decode phone string " + address + " " + e.getMessage());
		}
		
		if (phoneMap.isEmpty()){
			return address;
		}
		
		StringBuffer reformatted = new StringBuffer(13);
		
		// Parts are joined with no separators and the extension is left out, for example c=1,
		// a=555, p=1234567 gives "15551234567".
		String[] parts = {TELEPHONE_PART_COUNTRY, TELEPHONE_PART_AREA, TELEPHONE_PART_PHONE};
		for (String part : parts){
			String value = (String)phoneMap.get(part);
			if (value != null){
				reformatted.append(value);
			}
		}
		
		return reformatted.toString();
	}
	
	
	public static PassMarkContact convertEmailInfoToPMContact(EmailInfo einfo) throws AcspException{
		PassMarkContact c = new PassMarkContact();
		
		c.setAddress(einfo.getAddress());
		c.setChannelType(PassMarkChannelType.EMAIL);
		c.setDefault(einfo.isDefaultFlag());
		if (Utils.isNotNull(einfo.getLabel())){
			c.setLabel(einfo.getLabel().toLowerCase());
		}
		
		Timestamp t = getContactTimestamp(einfo);
		c.setLastChanged(t);
		
		return c;
		
	}
	
	
	/**
	 * Assumes the PassMarkContact object contains encoded address for phone numbers
	 * 
	 * @param c
	 * @return
	 */
	public static  PhoneInfo convertPassMarkContactToPhone(PassMarkContact c) throws AcspException{
		assert c != null;
		
		PhoneInfo i = new PhoneInfo();
		i.setLabel(c.getLabel());
		i.setDefaultFlag(c.isDefault());
		i.setReference(c.getReferenceNumber());
		String timestr = getTimestampString(c);
		i.setLastModified(timestr);
		
		String address = c.getAddress();
		Map phoneMap;
		try{
			phoneMap = Utils.decode(c.getAddress());
		} catch(Exception e){
			throw new AcspException("Unable to decode phone string " + address + " " + e.getMessage());
		}
		
		// The address did not decode to parts, so the raw address is kept whole as the phone
		// number and the other fields stay unset.
		if (phoneMap.isEmpty()){
			i.setPhoneNumber(c.getAddress());
			return i;
		}
		
		i.setAreaCode((String) phoneMap.get(TELEPHONE_PART_AREA));
		i.setCountryCode((String) phoneMap.get(TELEPHONE_PART_COUNTRY));
		i.setPhoneNumber((String) phoneMap.get(TELEPHONE_PART_PHONE));
		i.setExtension((String) phoneMap.get(TELEPHONE_PART_EXTN));
		
		return i;
	}
	
	/**
	 * Helper function to validate a payload given the txconfig information. If no errors, then 
	 * return empty list, otherwise return list with errors.
	 * 
	 * 
	 */
	public static List validateOOBRequestPayload(CredentialPayload p, ConfigLookup c){
		List errors = new ArrayList();
		
		if (p == null || c == null){
			String errmsg = "Configurations or payload for this request was null" ; 
			errors.add(errmsg);
			
			return errors;
		}
		
		Map m = new HashMap();
		
		// An exact class match is used here, so subclasses of the challenge payloads fall through
		// to the later branches; only the management branch accepts subclasses.
		if (p.getClass() == OOBInfoRequestPayload.class){
			//Nothing to validate for an info request
		}
		else if (p.getClass() == OOBEmailChallengeRequestPayload.class){
			OOBEmailChallengeRequestPayload o = (OOBEmailChallengeRequestPayload) p;
			
			EmailInfo info = o.getEmailInfo();
			
			errors = validateOOBContactInfoObject(info, c, false, false);
			
			if (!errors.isEmpty()){
				return errors;
			}
			
			m.put(VAL_SUBJECT_KEY, o.getSubject());
			m.put(VAL_FROMADDR_KEY, o.getFromAddress());
			m.put(VAL_FROMNAME_KEY, o.getFromName());
			String classname = Utils.getClassName(p.getClass().getName());
			
			return checkValidator(classname, m, c);
			
		}
		else if (p.getClass() == OOBPhoneChallengeRequestPayload.class){
			OOBPhoneChallengeRequestPayload o = (OOBPhoneChallengeRequestPayload) p;
			
			PhoneInfo pinfo = o.getPhoneInfo();
			
			errors = validateOOBContactInfoObject(pinfo, c, false, false);
			
			if (!errors.isEmpty()){
				return errors;
			}
			
			// The flag is stored as the string "true" or "false" because the validator map holds
			// string values.
			m.put(TOKEN_COLLECTION_KEY, "" + o.isTokenCollectionFlow());
			String classname = Utils.getClassName(p.getClass().getName());
			
			return checkValidator(classname, m, c);
		}
		else if (p instanceof OOBManagementRequestPayload){
			OOBManagementRequestPayload o = (OOBManagementRequestPayload)p;
			
			//Contact item objects in the payload
			OOBContactInfoObject[] infos = o.returnContactList();
			
			//Action types in the payload
			OOBActionTypeList actions = o.getOobActionTypeList();
			
			boolean requireAddress;
			try{
				// This scan runs before the action types are validated, so a bad list entry is
				// reported with this message first.
				requireAddress = updateOrAddPresentInList(actions);
			}
			catch(AcspException e){
				String errmsg = "OOBActionType list did not contain valid action types : " +  e.getMessage();
				errors.add(errmsg);
				return errors;
			}
			
			//Check that each action type of the payload is valid
			errors = validateActionTypeList(o.getOobActionTypeList(), c);
			
			if (!errors.isEmpty()){
				return errors;
			}
			
			//If this is a "get" request, then we should not expect any contact objects
			if (getOnlyAction(o.getOobActionTypeList())){
				return errors;
			}
			
			// Labels are always required for management contacts; an address is required only when
			// an add or update action is present.
			return validateContactList(infos, c, true, requireAddress);
			
		}
		else{
			String errmsg = "Payload is not an Out-Of-Band payload type";
			errors.add(errmsg);
			return errors;
		}
		
		return errors;
	}
	
	private static List validateContactList(OOBContactInfoObject[] list, ConfigLookup c, boolean requireLabel, boolean requireAddress){
		List errors = new ArrayList();
		
		assert c != null;
		
		if (list == null){
			return errors;
		}
		
		OOBContactInfoObject o; 
		boolean ok = true;
		// The ok flag never changes, so the loop ends on the first contact with errors or after
		// the last one.
		for(int i = 0 ; ok && i < list.length ; i++){
			o = list[i];
			
			errors = validateOOBContactInfoObject(o, c, requireLabel, requireAddress);
			if (!errors.isEmpty()){
				return errors;
			}
		} //for each contact item
		
		return errors;
	}
	
	private static boolean updateOrAddPresentInList(OOBActionTypeList list) throws AcspException{
		if (list == null){
			return false;
		}
		
		for(int i = 0 ; i < list.size() ; i++){
			OOBActionType type = (OOBActionType) list.get(i);
			if (type == OOBActionType.ADD_OOB ||
					type == OOBActionType.UPDATE_OOB){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null list counts as get-only; the list must hold exactly one GET_OOB entry otherwise.
	 */
	private static boolean getOnlyAction(OOBActionTypeList alist){
		try{
			if (alist == null){
				return true;
			}
			
			if (alist.size() != 1 ||
					alist.get(0) != OOBActionType.GET_OOB){
				return false;
			}
			
			return true;
		}
		catch (AcspException e){
			//shouldn't happen
			LOG.error("Error looking at action type list for this request " + e.getMessage());
		}
		
		return false;
	}
	
	private static List validateActionTypeList(OOBActionTypeList alist, ConfigLookup c){
		List errors = new ArrayList();
		
		assert c != null;
		
		if (alist == null){
			return errors;
		}
		
		HashMap m = null;
		OOBActionType t = null;
		String clazz = OOBActionType.class.getName();
		
		boolean ok = true;
		// Each action type is checked against its own fresh map; the first failure ends the loop
		// and its errors are returned.
		for(int i = 0 ; ok && i < alist.size() ; i++){
			m = new HashMap();
			
			try {
				t = (OOBActionType) alist.get(i);
				m.put(VAL_ACTIONTYPE_KEY, t.getValue());
				
				errors = checkValidator(clazz, m, c);
				
				if (errors.isEmpty()){
					continue;
				}
				else{
					return errors;
				}
			}
			catch(AcspException e){
				String errmsg = "Problem validating out of band action type " + e.getMessage();
				errors.add(errmsg);
				return errors;
			}
		} //for each action type
		
		return errors;
	}
	
	
	/**
	 * Helper function that looks up the correct validate properties file for validation.
	 *
	 * 
	 * @param classname -- either class name or fully qualified name
	 * @param m		-- a map of the payload contents to validate
	 * @param c		-- the transaction specific properties from config store
	 * @return
	 */
	public static List checkValidator(String classname, Map m, ConfigLookup c){
		//Get property file name derived from the name of the class type.
		String propfilename = Utils.getClassName(classname);
		propfilename = getPrefixedOOBValidationFileName(propfilename);
		List errors = Validator.validate(propfilename, m, c, null);
		
		// A null result from the validator is turned into an empty list, so callers can always
		// test isEmpty.
		if (errors == null){
			return new ArrayList();
		}
		else{
			return errors;
		}
	}

	private static String getPrefixedOOBValidationFileName(String propfilename){
		if (propfilename.equals("PhoneInfo")){
			propfilename = PHONEINFO_FILE_NAME;
		}
		else if (propfilename.equals("OOBPhoneChallengeRequestPayload")){
			propfilename = PHONECHALLENGE_FILE_NAME;
		}
		else if (propfilename.equals("OOBEmailChallengeRequestPayload")){
			propfilename = EMAILCHALLENGE_FILE_NAME;
		}
		else if (propfilename.equals("EmailInfo")){
			propfilename = EMAILINFO_FILE_NAME;
		}
		return propfilename;
	}
	

	/**
	 * Perform general validations on a contact info object, and call the appropriate helper classes to validate the 
	 * individual fields.
	 * 
	 * @param o
	 * @param c
	 * @param requireLabel
	 * @param requireAddress
	 * @return
	 */
	public static List validateOOBContactInfoObject(OOBContactInfoObject o, ConfigLookup c, boolean requireLabel, boolean requireAddress){
		List errors = new ArrayList();
		
		//Check if contact info is null
		if (o == null){
			String errmsg = "Required contact item was empty or null";
			errors.add(errmsg);
			return errors;
		}
		
		//Check if label is empty
		if (requireLabel && Utils.isNull(o.getLabel())){
			String errmsg = "Required label for contact item was empty or null";
			errors.add(errmsg);
			return errors;
		}
		
		HashMap m = new HashMap();
		
		m.put(VAL_LABEL_KEY, o.getLabel());
		m.put(VAL_DATE_KEY, o.getLastModified());
		m.put(VAL_REFERENCE_KEY, o.getReference());
		
		// An exact class match is used, so a subclass of EmailInfo or PhoneInfo is rejected as an
		// invalid type.
		if (o.getClass() == EmailInfo.class){
			EmailInfo info = (EmailInfo) o;
			if(requireAddress && Utils.isNull(info.getAddress())){
				String errmsg = "Required contact address for contact item was empty or null";
				errors.add(errmsg);
				return errors;
			}
			
			m.put(VAL_EMAIL_ADDRESS_KEY, info.getAddress());
		}
		else if (o.getClass() == PhoneInfo.class){
			PhoneInfo pinfo = (PhoneInfo) o;
			
			if (requireAddress && Utils.isNull(pinfo.getPhoneNumber())){
				String errmsg = "Required contact address for contact item was empty or null";
				errors.add(errmsg);
				return errors;
			}
			
			// The length check runs only when a phone number is present, so a contact with no
			// number skips it and goes straight to the property-file validator.
			if (pinfo.getPhoneNumber() != null ){
				
				String areaCode = pinfo.getAreaCode() != null ? pinfo.getAreaCode() : "";
				String countryCode = pinfo.getCountryCode() != null ? pinfo.getCountryCode() : "" ;
				String extension = pinfo.getExtension() != null ? pinfo.getExtension() : "";
	            
				// Counts characters, not digits: the four parts are joined with missing ones
				// treated as "", so "555"+"12"+"1"+"" gives 6 no matter what characters they hold.
				int numOfDigits =  pinfo.getPhoneNumber().concat(areaCode).concat(countryCode).concat(extension).length();
				// The config service is fetched again on every phone validation and stored in the
				// shared static field, so the length bounds always reflect the current
				// configuration.
				mcfConfigService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
	            int minPhoneNoLength = mcfConfigService.getMinOOBPhoneNoLength();
	            int maxPhoneNoLength = mcfConfigService.getMaxOOBPhoneNoLength();
				// Both bounds are inclusive; a length equal to the minimum or the maximum passes.
				if(numOfDigits < minPhoneNoLength || numOfDigits > maxPhoneNoLength){
        			String errmsg = "Contact item was not a valid contact: The phone number + area code + country code + extention values must include at least "+ minPhoneNoLength + " digits but no more than "+maxPhoneNoLength+".";
        			errors.add(errmsg);
        			return errors;
        		}
			}
			m.put(VAL_AREA_CODE, pinfo.getAreaCode());
			m.put(VAL_PHONE_NUMBER, pinfo.getPhoneNumber());
			m.put(VAL_COUNTRY_CODE, pinfo.getCountryCode());
			m.put(VAL_PHONE_EXTN, pinfo.getExtension());
		}
		else{
			String errmsg = "Contact item was not a valid contact item type: EmailInfo and PhoneInfo allowed";
			errors.add(errmsg);
			return errors;
		}
		
		return checkValidator(o.getClass().getName(), m, c);
	}
	
	/**
	 * Utility routine that appends the "a", "c", and "p" fields of the phone address
	 * of a passmark contact object together into a single string.
	 * 
	 * @param c
	 */
	public static String getConcatenatedPhoneNumber(PassMarkContact c) throws AcspException{
		assert(c != null);
		
		String s = "";
		String portion = null;
		String startstring = null;
		
		Map phoneMap;
		
		try{
			startstring = c.getAddress();
			phoneMap = Utils.decode(startstring);
		} catch(Exception e){
			throw new AcspException("Unable to decode " + startstring);
		}
		
		// An address that decodes to an empty map is returned as it stands, so a raw or unencoded
		// number passes through unchanged.
		if (phoneMap.isEmpty()){
			return c.getAddress();
		}
		
		//area should be first
		portion = (String) phoneMap.get(TELEPHONE_PART_AREA);
		if (portion != null){
			s += portion;
		}
		portion = (String) phoneMap.get(TELEPHONE_PART_COUNTRY);
		if (portion != null){
			s += portion;
		}
		portion = (String) phoneMap.get(TELEPHONE_PART_PHONE);
		if (portion != null){
			s += portion;
		}
		
		return s; 
	}
	
	protected static Logger LOG = Logger.getLogger(OOBFormatUtility.class);


}
