/*
 * Builds user facts for an RsaUserImpl from several sources. These include an identity string that
 * joins a possibly hashed user name to the org name, plus locale, group and login facts. It also
 * adds account age in hours, the fewest days since any contact record changed, and the age in days
 * of the user's binding to the device held in deviceId. Contact and binding data come from DAOs
 * obtained through DAOFactory. deviceId is instance state that has to be set through setDeviceId
 * before inspect for the binding fact to be written. Fact exceptions are logged and alarmed, other
 * exceptions are only printed, and every failure returns false.
 */
package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.dao.api.BindingDAO;
import com.taldania.dao.api.BindingValue;
import com.taldania.dao.api.ContactsDAO;
import com.taldania.dao.api.ContactsValue;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.UserValue;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Utils;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserType;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.forensic.inspectors.FactInspector;
import com.rsa.csd.impl.RsaUserImpl;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * This class adds facts requiring a DB hit around the user details, mainly
 * around their configuration. To add session/transaction based information
 * see other classes.
 */
public class UserInspector implements FactInspector {

    private static Logger logger = Logger.getLogger(UserInspector.class);
    /**
     * Read by inspect for the binding lookup; when null, the binding age fact is skipped.
     */
    private String deviceId;

    // Method to add the facts around the users details. Returns false when the input is not a user or adding a fact failed.
    @Override
    public boolean inspect(Fact fact, Object data) {
        String uid = null;
        // Defaults used in the identity facts when the user key or its org name is missing. Inside
        // the user branch, defUserId is overwritten with the user name.
        String defUserId = "USERID_UNDEFINED";
        String defOrgName = "ORG_UNDEFINED";
        // A null fact, null data or any type other than RsaUserImpl returns false at the else
        // branch without logging.
        if (fact != null && data != null && data instanceof RsaUserImpl) {

            RsaUserImpl user = (RsaUserImpl) data;  
            UserKey userKey = user.getUserKey(); // embedded the org
            if (userKey != null && userKey.getOrgName() != null) {
                defOrgName = userKey.getOrgName().toString();
                // An org name whose string form Utils.isNull rejects is replaced by the fixed name
                // "dummy".
                if (Utils.isNull(defOrgName)) {
                            defOrgName = "dummy";
                }
            }

            defUserId = user.getUserName();
            // Chooses the user part of the identity. It uses SHA2 when id masking is on and list
            // masking is off, SHA2 or SHA1 by the list SHA2 flag when both are on, and the plain
            // user name when id masking is off.
            if (AuditLogger.isIdMasking() == true && AuditLogger.isListIdMasking() == false) {
                uid = com.rsa.csd.utils.SHA2.SHA2Encoded(defUserId, 1, 0);
            } else if (AuditLogger.isIdMasking() == true && AuditLogger.isListIdMasking() == true) {
                if (AuditLogger.isListIdSHA2Masking() == true) {
                    uid = com.rsa.csd.utils.SHA2.SHA2Encoded(defUserId, 1, 0);
                } else {
                    uid = com.rsa.csd.utils.SHA1.SHA1Encoded(defUserId, 1, 0);
                }
            } else {
                uid = defUserId;
            }

            String groupNameStr = null;
            if (user.getGroupName() != null) {
                groupNameStr = user.getGroupName().toString();
            }
            try {
                    // Everything from here to the last fact add runs in one try, so the first
                    // exception stops all later facts.
                    Integer challengeTries = new Integer(user.getQuestionFailureCountTotal());

                    Integer bindingCount = new Integer(user.getBindingCount());

                    String loginName = user.getUserLoginName();

                    Locale userLocale = user.getLocale();
                    // add the user langauge and country code to be returned
                    String userPreferendCountry = null;
                    String userPreferedLanguage = null;
                    if (userLocale != null) {
                        userPreferedLanguage = userLocale.getLanguage();
                        userPreferendCountry = userLocale.getCountry();
                    }

                    logger.info("****************************** UserValue ****************************** ");
                    // Account age is computed only for users already persisted; a new user gets no
                    // hours_since_olb_enrollment fact here.
                    if (user.isNew() == false) {
                        UserValue users = user.getPersistentUserValue();
                        logger.info("****************************** UserValue ****************************** " + users);

                        if (users != null) {
                            Date createdDate = DateTimeUtils.toGMTDate(users.getCreated());
                            logger.debug("Created Date after converting to GMT Date   " + createdDate);
                            Date currentDate = DateTimeUtils.toGMTDate(DateTimeUtils.getCurrentTime());
                            logger.debug("Current Date after converting to GMT Date " + currentDate);
                            long differenceDate = currentDate.getTime() - createdDate.getTime();
                            // Both dates are converted to GMT before subtracting, and long
                            // division truncates: an account created 90 minutes ago gives
                            // 5,400,000 / 3,600,000 = 1 hour.
                            long differenceHours = differenceDate / (60 * 60 * 1000);
                            logger.debug("User Created Difference time = " + differenceHours + " Hours ");
                            fact.add("user.hours_since_olb_enrollment", differenceHours);
                        }
                    }

                    // With masking on, all three branches write the same form uid@org!userName, so
                    // the plain user name follows the hashed one. Without masking, user u1 in org
                    // orgA gives u1@orgA.
                    if (AuditLogger.isIdMasking() == true) {
                        if (AuditLogger.isListIdMasking() == true && AuditLogger.isListIdSHA2Masking() == true) {
                            fact.add("user.id", uid + "@" + defOrgName + "!" + defUserId);
                        } else if ((AuditLogger.isListIdMasking() == true && AuditLogger.isListIdSHA2Masking() == false)) {
                            fact.add("user.id", uid + "@" + defOrgName + "!" + defUserId);
                        } else if (AuditLogger.isListIdMasking() != true) {
                            fact.add("user.id", uid + "@" + defOrgName + "!" + defUserId);
                        }
                    } else {
                        fact.add("user.id", uid + "@" + defOrgName);
                    }

                    // engine.orgId and engine.entityId carry the org name and the raw user name.
                    // Each of these optional facts is added only when Utils.isNotNull accepts its
                    // value.
                    if (Utils.isNotNull(defOrgName)) {
                            fact.add("engine.orgId", defOrgName);
                    }
                    if (Utils.isNotNull(groupNameStr)) {
                        fact.add("user.group.name", groupNameStr);
                    }
                    if (Utils.isNotNull(defUserId)) {
                        fact.add("engine.entityId", defUserId);
                    }

                    if (Utils.isNotNull(loginName)) {
                        fact.add("user.loginName", loginName);
                    }
                    if (Utils.isNotNull(userPreferedLanguage)) {
                        fact.add("user.preferredLanguage", userPreferedLanguage);
                    }
                    if (Utils.isNotNull(userPreferendCountry)) {
                        fact.add("user.preferredCountry", userPreferendCountry);
                    }

                    if (UserType.BAIT.equals(user.getUserType())) {
                        fact.add("user.isBait", new Boolean(true));
                    }  
                    else if(UserType.BAIT.equals(user.getUserType())){
                        fact.add("user.isBait", new Boolean(false));
                    }

			    /*
			     * Calculate the difference between the last updated times of Contacts.
			     * Take the difference of the latest change in number and add 
			     * it to the knowledge base.
			     */
			    ContactsDAO contactsDAO = (ContactsDAO) DAOFactory.getDAO("Contacts");
			    ContactsValue contact = new ContactsValue();
			    // A null DAO, a null contact list, or a contact without a last-changed timestamp
			    // throws here or in the loop. That exception ends in the generic handler, which
			    // returns false.
			    List contacts  =  contactsDAO.get(userKey);
			    Iterator contactItereator = contacts.iterator();
			    Timestamp  lastchanged = null;
			    // Stays 0.0 when the user has no contacts, and that 0.0 is still added as the last
			    // telephone change fact.
			    float dateDiff = 0.0f;
			    Date currentDate = DateTimeUtils.getCurrentTimeAsGMT();
			    while(contactItereator.hasNext()){

			    	contact = (ContactsValue) contactItereator.next();
				    lastchanged = contact.getLastChanged();
				    Date lastChangedDate = new Date(lastchanged.getTime());
				    lastChangedDate = DateTimeUtils.toGMTDate(lastChangedDate);
				    long temp = currentDate.getTime() - lastChangedDate.getTime();
                    float temp1 = temp;
                    temp1 = temp1 / 86400000.0f;
                    // Keeps the smallest age seen: contacts changed 3.5 and 1.25 days ago leave
                    // dateDiff at 1.25. The zero check seeds it from the first contact, since 0.0
                    // is also the starting value.
                    if(dateDiff == 0)
                    {
                        dateDiff = temp1;
                    }
                    if(dateDiff > temp1)
                    {
                        dateDiff = temp1;
                    }
                 
                }   
		    
			    /*
			     * Calculate the difference between the current time and the binding time of 
			     * the current user to the device. Take the difference in days and add that
			     * fact to the knowledge base.
			     */
                logger.debug("The deviceId is : "+ deviceId);
                String userId = user.getUID();
                logger.debug("The userId for the user is : "+ userId);

                //Get the binding date for that device for the current user 
                BindingDAO bindingDAO = (BindingDAO) DAOFactory.getDAO("Bindings");
                // The binding fact needs the Bindings DAO, a device id and a user id; if any of
                // them is missing, the fact is not added at all.
                if (bindingDAO != null && deviceId != null && userId != null) {
                    // The user id must parse as an int; otherwise a NumberFormatException goes to
                    // the generic handler and inspect returns false.
                    BindingValue bindingValue = bindingDAO.getUserBinding(deviceId,
                            Integer.parseInt(userId));
                    Timestamp boundDate  = null;
                    Date currentRequestDate;
                    // Stays 0 and is still added when no binding exists or the binding has no
                    // creation date.
                    long daysDiff = 0;
                    if(bindingValue != null){
                        currentRequestDate = DateTimeUtils.getCurrentTimeAsGMT();  
                        boundDate = bindingValue.getCrDate();
                        if(boundDate != null){
                            // Whole days by long division: a binding made 36 hours ago gives 1.
                            daysDiff = (currentRequestDate.getTime() - boundDate.getTime())/(1000*60*60*24);
                        }
                    }
                    logger.info("The difference in binding days is : "+daysDiff);
                    fact.add("user.bind.to.device.age.in.days", daysDiff);
                }

                // These are added for every user reaching this point: challenge and binding
                // counts, the user object itself as user.legacyObject, type and status as strings,
                // the contact age and the sample size. A null user type or status would throw here
                // and end in the generic handler.
                fact.add("user.challengeCount", challengeTries);
                fact.add("user.legacyHistory", user.getAccessHistory());
                fact.add("user.deviceCount", bindingCount);
                fact.add("user.legacyObject", user);
                fact.add("user.type", user.getUserType().toString());
                fact.add("user.status", user.getStatus().toString());
                fact.add("user.last_telephone_change_date.cyotaAtom", dateDiff);
                fact.add("user.sampleSize", user.getSampleSize());

                user.getAccessHistory();
            } catch (PathException e) 
            {
                    String msg = "UserInspector during inspect method encountered with exception:" + e.getMessage();
                    logger.error(msg, e);
                    AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
                    return false;
            } catch (AccessException ex) 
            {
                    String msg = "UserInspector during inspect method encountered with exception:" + ex.getMessage();
                    logger.error(msg, ex);
                    AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
                    return false;
            }
            catch(Exception e)
            {
                // Exceptions other than the two fact exceptions are printed to standard error
                // only, with no log entry or alarm.
                e.printStackTrace();
                return false;
            }

        } 
        else {
                return false;
        }

        // Reached only when every add in the try completed.
        return true;
     }

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}
	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
    
    
}
