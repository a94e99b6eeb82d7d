/*
 * Copies the current row of a JDBC ResultSet into the DAO value objects: a plain device row, a
 * user joined with its devices and bindings, a full session joined with user, device, binding and
 * transactions, and a device joined with its binding. Each method reads only the row the cursor is
 * already on and never calls next, so the caller drives the iteration. The three methods that take
 * a List append at most one entry per call, so calling them once per row builds the whole list.
 * Stored placeholder org and group names are mapped back to empty strings before the UserKey and
 * GroupName are built.
 */
package com.taldania.dao.util;

import com.taldania.dao.api.BindingValue;
import com.taldania.dao.api.DeviceValue;
import com.taldania.dao.api.UserDAO;
import com.taldania.dao.api.UserValue;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.UserName;
import com.rsa.csd.dao.api.SessionDAO;
import com.rsa.csd.dao.api.value.SessionValue;
import com.rsa.csd.dao.api.value.TransactionValue;
import com.rsa.csd.dao.hibernate.BindingsHibernate;
import com.rsa.csd.wrapper.UserValueWrapper;

import java.sql.ResultSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ResultSetProcessor {

	/**
	 * Shared by all methods; only setDeviceValuesFromResultSet writes to it, at debug level.
	 */
	static Logger logger = Logger.getLogger(ResultSetProcessor.class);
	
	/**
	 * Compared against the org_name column; a match is turned into an empty org name before the
	 * UserKey is built.
	 */
	private static final String DUMMY_ORG_NAME_FOR_DB2="dummy";
	
	/**
	 * Compared against the group_name column; a match becomes an empty group name.
	 */
	private static final String DUMMY_GROUP_NAME_FOR_DB2="dummy";
	
	
	
	/**
	 * Expects the query to return un-prefixed column names such as PMID and browser, unlike the
	 * other methods, which read the d_ prefixed aliases. Numeric columns are read with getInt or
	 * getFloat, which return 0 for SQL NULL, so a missing value cannot be told apart from a stored
	 * zero.
	 */
	public static DeviceValue setDeviceValuesFromResultSet(ResultSet rs) throws Exception {
		DeviceValue value = new DeviceValue();

		// The numeric PMID is turned into a string, so 42 becomes "42". A NULL PMID becomes "0"
		// because getInt returns 0.
		value.setDeviceID("" + rs.getInt("PMID"));
		value.setCreateBrowser(rs.getString("browser"));
		value.setCreateIpAddress(rs.getString("IP_Address"));
		value.setCreateDate(rs.getTimestamp("created"));
		value.setCreatedBy(rs.getString("created_by"));
		value.setMobilityScore(rs.getString("mobility_score"));
		value.setRiskScore(rs.getString("risk_score"));
		value.setIpHist(rs.getString("ip_history"));
		value.setCreateDevicePrint(rs.getString("fingerprint"));
		value.setFngrPrintHash(rs.getString("fingerprint_hash"));
		value.setClientIds(rs.getString("client_ids"));
		value.setDevInfo1(rs.getString("desktops_info1"));
		value.setDevInfo2(rs.getString("desktops_info2"));
		value.setBindingsCount(rs.getInt("bindings_count"));

		value.setGeneration(rs.getInt("generation"));

		value.setCurrDeviceToken(rs.getString("currentdevicetoken"));
		value.setConfidenceFactor(rs.getFloat("confidencefactor"));
		value.setCreatedByUserID(rs.getInt("createdbyuserid"));
		value.setLastUsedByUserID(rs.getInt("lastusedbyuserid"));
		value.setLastIpAddress(rs.getString("lastipaddress"));
		value.setLastDate(rs.getTimestamp("lastaccessed"));
		value.setLastBrowser(rs.getString("lastbrowser"));
		value.setLastDevicePrint(rs.getString("lastfingerprint"));

		value.setSimId(rs.getString("sim_id"));
		value.setOtherId(rs.getString("other_id"));
		value.setHardwareId(rs.getString("hardware_id"));
		value.setPhoneNumber(rs.getString("phone_number"));
		value.setDeviceType(rs.getString("device_type"));
		if (logger.isDebugEnabled()) {
			logger.debug("Desktops.get Success");
		}
		
		return value;

	}
	
	/**
	 * The user is filled in only when u_id passes Utils.isNotNull, and a device entry is added
	 * only when d_pmid passes. On rows without user columns, uadb.user keeps whatever an earlier
	 * call set. This lets the caller pass the same uadb and udb for every row of a
	 * user-device-binding join.
	 */
	public static void setUserDeviceBindingFromResultSet(ResultSet rs, UserDAO.UserAndDeviceBindings uadb, List udb)throws Exception{
		DeviceValue dv=null;
		BindingValue bv=null;
		UserDAO.DeviceBindingValue dbv=null;
		String bindingDeviceID=null;
		
		String userID= rs.getString("u_id");
		
		if (Utils.isNotNull(userID)) {
			UserValue uv = new UserValue();
			uv.setUID(userID);
			
			String groupNameStr = rs.getString("group_name");
			String userNameString = rs.getString("u_username");
			String orgNameStr = rs.getString("org_name");
			
			// Map the stored dummy placeholder back to an empty name
			if (orgNameStr != null && orgNameStr.equals(DUMMY_ORG_NAME_FOR_DB2)) {
				orgNameStr ="";
			}
			
			// Same placeholder mapping as the org name. A NULL group_name is passed unchanged to
			// GroupName.
			if (groupNameStr != null && groupNameStr.equals(DUMMY_GROUP_NAME_FOR_DB2)) {
				groupNameStr ="";
			}
			// orgNameStr and userNameString can still be null here if their columns were NULL;
			// they are wrapped as they are.
			GroupName groupNameValue = new GroupName(groupNameStr);
			UserKey newUserKey = new UserKey(new UserName(userNameString), new OrgName(orgNameStr));
			uv.setUserKey(newUserKey);
			uv.setGroupName(groupNameValue);

			// this is encrypted
			uv.setPassword(rs.getString("u_password"));

			uv.setEmail(rs.getString("u_email"));
			uv.setPhone(rs.getString("u_phone"));
			uv.setQuestion(rs.getString("u_question"));
			uv.setAnswer(rs.getString("u_answer"));
			uv.setVerified(rs.getString("u_status"));
			uv.setBindingsHint(rs.getString("u_bindings_hint"));
			uv.setBindingsCount(rs.getInt("u_binding_count"));
			uv.setMobilityScore(rs.getString("u_mobility_score"));
			uv.setRiskScore(rs.getString("u_risk_score"));
			uv.setInfo1(rs.getString("u_users_info1"));
			uv.setInfo2(rs.getString("u_users_info2"));
			uv.setLocale(rs.getString("u_locale"));
			uv.setUserType(rs.getString("u_userType"));
			// The user is wrapped without calling decrypt, unlike setFullSessionGetFromResultSet,
			// which decrypts before storing.
			uadb.user = new UserValueWrapper(uv);
		}

		String deviceID=rs.getString("d_pmid");
		if (Utils.isNotNull(deviceID)) {
			dv = new DeviceValue();
			dv.setDeviceID(deviceID);
			dv.setCreateBrowser(rs.getString("d_browser"));
			
			dv.setCreateIpAddress(rs.getString("d_ip_address"));
			dv.setCreateDate(rs.getTimestamp("d_created"));
			dv.setCreatedBy(rs.getString("d_created_by"));
			dv.setMobilityScore(rs.getString("d_mobility_score"));
			dv.setRiskScore(rs.getString("d_risk_score"));
			dv.setIpHist(rs.getString("d_ip_history"));
			
			dv.setCreateDevicePrint(rs.getString("d_fingerprint"));
			dv.setFngrPrintHash(rs.getString("d_fingerprint_hash"));
			dv.setClientIds(rs.getString("d_client_ids"));
			dv.setDevInfo1(rs.getString("d_desktops_info1"));
			dv.setDevInfo2(rs.getString("d_desktops_info2"));
			dv.setBindingsCount(rs.getInt("d_bindings_count"));
			dv.setGeneration(rs.getInt("d_generation"));
			dv.setCurrDeviceToken(rs.getString("d_currentdevicetoken"));
			
			dv.setConfidenceFactor(rs.getFloat("d_confidencefactor"));
			
			dv.setCreatedByUserID(rs.getInt("d_createdbyuserid"));
			dv.setLastUsedByUserID(rs.getInt("d_lastusedbyuserid"));
			
			dv.setLastIpAddress(rs.getString("d_lastipaddress"));
			dv.setLastDate(rs.getTimestamp("d_lastaccessed"));
			dv.setLastBrowser(rs.getString("d_lastbrowser"));
			dv.setLastDevicePrint(rs.getString("d_lastfingerprint"));
			dv.setSimId(rs.getString("d_sim_id"));
			dv.setOtherId(rs.getString("d_other_id"));
			dv.setHardwareId(rs.getString("d_hardware_id"));
			dv.setPhoneNumber(rs.getString("d_phone_number"));
			dv.setDeviceType(rs.getString("d_device_type"));

			bv = null;
			// A device can be present without a binding (for example an outer join with no
			// matching binding row). In that case bv stays null and the entry is still added.
			bindingDeviceID=rs.getString("b_pmid");
			if (Utils.isNotNull(bindingDeviceID)) {
				bv = new BindingValue();
				bv.setDeviceID(bindingDeviceID);
				bv.setType(rs.getString("b_dt_type"));
				bv.setDuration(rs.getInt("b_duration"));
				bv.setLastUsed(rs.getTimestamp("b_last_used"));
				bv.setBindInfo1(rs.getString("b_bindings_info1"));
				bv.setBindInfo2(rs.getString("b_bindings_info2"));
				bv.setDescription(rs.getString("b_description"));
			}
				// One DeviceBindingValue is created per row that has a device, even when its
				// binding is null. Consumers of udb must therefore handle a null binding.
				dbv = new UserDAO.DeviceBindingValue();
				dbv.binding = bv;
				dbv.device = dv;
			
			// set the device binding value to a list here.....
			udb.add(dbv);
		}// deviceID check.
		// Assigned on every call, including rows without a device, so uadb.deviceBindings always
		// refers to the caller's list object.
		uadb.deviceBindings = udb;
		
	}
	
	/**
	 * The user is built unconditionally, and device, binding, session and transaction parts are
	 * added only when their key columns are present. The same fullSessionValue and transValue are
	 * meant to be passed for each row, so the transaction list grows while the other fields are
	 * overwritten by the latest row.
	 */
	public static void setFullSessionGetFromResultSet(ResultSet rs, SessionDAO.FullSessionValue fullSessionValue, List transValue) throws Exception{
		UserValue uv = new UserValue();
		SessionValue sv = new SessionValue();
		BindingValue bv = null;
		DeviceValue dv = null;
		// u_id is read with getInt, so a NULL u_id yields the UID "0" rather than skipping the
		// user as the method above does.
		uv.setUID(Integer.toString(rs.getInt("u_id")));

		// Map the stored dummy placeholder back to an empty name
		String groupNameStr = rs.getString("group_name");
		String userNameString = rs.getString("u_username");
		String orgNameStr = rs.getString("org_name");

		if (orgNameStr != null && orgNameStr.equals(DUMMY_ORG_NAME_FOR_DB2)) {
			orgNameStr = "";
		}
		if (groupNameStr != null && groupNameStr.equals(DUMMY_GROUP_NAME_FOR_DB2)) {
			groupNameStr = "";
		}

		GroupName groupNameValue = new GroupName(groupNameStr);
		UserKey newUserKey = new UserKey(new UserName(userNameString), new OrgName(orgNameStr));
		uv.setUserKey(newUserKey);
		uv.setGroupName(groupNameValue);
		uv.setPassword(rs.getString("u_password"));// this is encrypted

		uv.setEmail(rs.getString("u_email"));
		uv.setPhone(rs.getString("u_phone"));
		uv.setQuestion(rs.getString("u_question"));
		uv.setAnswer(rs.getString("u_answer"));
		uv.setVerified(rs.getString("u_status"));
		uv.setBindingsHint(rs.getString("u_bindings_hint"));
		uv.setBindingsCount(rs.getInt("u_binding_count"));
		uv.setMobilityScore(rs.getString("u_mobility_score"));
		uv.setRiskScore(rs.getString("u_risk_score"));
		uv.setInfo1(rs.getString("u_users_info1"));
		uv.setInfo2(rs.getString("u_users_info2"));
		uv.setLocale(rs.getString("u_locale"));
		uv.setUserType(rs.getString("u_userType"));

		// The value is decrypted through the wrapper and then unwrapped. As a result,
		// fullSessionValue.userValue holds what decrypt returns, not the freshly built uv.
		UserValueWrapper uvw = new UserValueWrapper(uv);
		uvw = (UserValueWrapper) uvw.decrypt();
		uv = (UserValue) uvw.getValue();

		String deviceID=rs.getString("d_pmid");
		if (Utils.isNotNull(  deviceID)) {
			dv = new DeviceValue();
			dv.setDeviceID(deviceID);
			dv.setCreateBrowser(rs.getString("d_browser"));
			dv.setCreateIpAddress(rs.getString("d_ip_address"));
			// The column is first read as a string to test for SQL NULL. When it is null, the
			// create date is explicitly set to null.
			if (rs.getString("d_created") != null) {
				dv.setCreateDate(rs.getTimestamp("d_created"));
			} else {
				dv.setCreateDate(null);
			}
			dv.setCreatedBy(rs.getString("d_created_by"));
			dv.setMobilityScore(rs.getString("d_mobility_score"));
			dv.setRiskScore(rs.getString("d_risk_score"));
			dv.setIpHist(rs.getString("d_ip_history"));
			dv.setCreateDevicePrint(rs.getString("d_fingerprint"));
			dv.setFngrPrintHash(rs.getString("d_fingerprint_hash"));
			dv.setClientIds(rs.getString("d_client_ids"));
			dv.setDevInfo1(rs.getString("d_desktops_info1"));
			dv.setDevInfo2(rs.getString("d_desktops_info2"));
			dv.setBindingsCount(rs.getInt("d_bindings_count"));
			dv.setGeneration(rs.getInt("d_generation"));
			dv.setCurrDeviceToken(rs.getString("d_currentdevicetoken"));
			// The confidence factor is set only when the column text is non-empty. Otherwise the
			// DeviceValue keeps the value it was constructed with, rather than the 0.0 getFloat
			// would give for NULL.
			if (!StringUtils.isEmpty(rs.getString("d_confidencefactor"))) {
				dv.setConfidenceFactor(rs.getFloat("d_confidencefactor"));
			}
			dv.setCreatedByUserID(rs.getInt("d_createdbyuserid"));
			dv.setLastUsedByUserID(rs.getInt("d_lastusedbyuserid"));
			dv.setLastIpAddress(rs.getString("d_lastipaddress"));
			// Same NULL test as for d_created, applied to the last-accessed timestamp.
			if (rs.getString("d_lastaccessed") != null) {
				dv.setLastDate(rs.getTimestamp("d_lastaccessed"));
			} else {
				dv.setLastDate(null);
			}
			dv.setLastBrowser(rs.getString("d_lastbrowser"));
			dv.setLastDevicePrint(rs.getString("d_lastfingerprint"));
			dv.setSimId(rs.getString("d_sim_id"));
			dv.setOtherId(rs.getString("d_other_id"));
			dv.setHardwareId(rs.getString("d_hardware_id"));
			dv.setPhoneNumber(rs.getString("d_phone_number"));
			dv.setDeviceType(rs.getString("d_device_type"));
			String bindingDeviceID=rs.getString("b_pmid");
			// bv is assigned only inside the device branch, so a binding is never reported without
			// its device.
			if (Utils.isNotNull(bindingDeviceID)) {
				bv = new BindingValue();
				bv.setDeviceID(bindingDeviceID);
				bv.setType(rs.getString("b_dt_type"));
				bv.setDuration(rs.getInt("b_duration"));
				bv.setLastUsed(rs.getTimestamp("b_last_used"));
				bv.setBindInfo1(rs.getString("b_bindings_info1"));
				bv.setBindInfo2(rs.getString("b_bindings_info2"));
				bv.setDescription(rs.getString("b_description"));
			}
		}// deviceID check.
		// An s_id of 0, which includes SQL NULL read through getInt, is treated as having no
		// session. sv then stays an empty SessionValue and is still stored in fullSessionValue.
		int sessionRowId = rs.getInt("s_id");
		if(sessionRowId!=0){
			sv.setInternalID(sessionRowId);
			// The session reuses the UserKey built from this row's user columns, after the
			// placeholder mapping.
			sv.setUserKey(newUserKey);
			sv.setDeviceID(rs.getString("s_deviceid"));
			sv.setClientSessionId(rs.getString("s_clientsessionid"));
			sv.setSessionID(rs.getString("s_sessionid"));
			sv.setAuthenticationCredentials(rs.getString("s_authcreds"));
			sv.setRequiredCredentials(rs.getString("s_requiredcreds"));
			sv.setSessionOwner(rs.getString("s_sessionowner"));
			sv.setInUse(rs.getString("s_inuse"));
			sv.setCreateDate(rs.getTimestamp("s_createdate"));
			sv.setLastModifiedDate(rs.getTimestamp("s_lastmodifieddate"));
			sv.setMockChallengeFailures(rs.getInt("s_mockchallengefailures"));
			// Transactions are read only when a session is present, and a t_id of 0 means none.
			// For example, three rows carrying the same session and t_id values 5, 6 and 7 leave
			// three TransactionValue entries in transValue.
			int transactionRowId =rs.getInt("t_id");
			if(transactionRowId!=0){
				TransactionValue tv = new TransactionValue();
				tv.setInternalID(transactionRowId);
				tv.setSessionID(rs.getString("t_sessionid"));
				tv.setTransactionID(rs.getString("t_transactionid"));
				tv.setInUse(rs.getString("t_inuse"));
				tv.setCreateDate(rs.getTimestamp("t_createdate"));
				tv.setLastModifiedDate(rs.getTimestamp("t_lastmodifieddate"));
				transValue.add(tv);
			}
		}
		// deviceValue and bindingValue are null when the row had no device, and bindingValue is
		// also null when the device had no binding.
		fullSessionValue.userValue = uv;
		fullSessionValue.bindingValue = bv;
		fullSessionValue.deviceValue = dv;
		fullSessionValue.sessionValue = sv;
		// The caller's list is stored by reference, so later appends through transValue are
		// visible here.
		fullSessionValue.transactionValueList=transValue;
	}
	
	/**
	 * Unlike the other join readers, device and binding columns are read without any presence
	 * check, so a row with a NULL d_pmid still produces an entry. The result reaches the caller
	 * only through deviceBindings, because the deviceBindingValue parameter is reassigned to a new
	 * object inside the method.
	 */
	public static void createDeviceBindingsValueFromResultSet(ResultSet rs, UserDAO.DeviceBindingValue deviceBindingValue, List deviceBindings)	throws Exception{
		DeviceValue deviceValue = null;
		BindingValue bindingValue = null;
		String description = null;

		deviceValue = new DeviceValue();
		bindingValue = new BindingValue();

		deviceValue.setDeviceID(rs.getString("d_pmid"));
		deviceValue.setCreateBrowser(rs.getString("d_browser"));
		deviceValue.setCreateIpAddress(rs.getString("d_ip_address"));
		deviceValue.setCreateDate(rs.getTimestamp("d_created"));
		deviceValue.setCreatedBy(rs.getString("d_created_by"));
		deviceValue.setMobilityScore(rs.getString("d_mobility_score"));
		deviceValue.setRiskScore(rs.getString("d_risk_score"));
		deviceValue.setIpHist(rs.getString("d_ip_history"));
		deviceValue.setCreateDevicePrint(rs.getString("d_fingerprint"));
		deviceValue.setFngrPrintHash(rs.getString("d_fingerprint_hash"));
		deviceValue.setClientIds(rs.getString("d_client_ids"));
		deviceValue.setDevInfo1(rs.getString("d_desktops_info1"));
		deviceValue.setDevInfo2(rs.getString("d_desktops_info2"));
		deviceValue.setBindingsCount(rs.getInt("d_bindings_count"));
		deviceValue.setGeneration(rs.getInt("d_generation"));

		deviceValue.setCurrDeviceToken(rs.getString("d_currentdevicetoken"));
		// getFloat returns 0.0 when d_confidencefactor is NULL; there is no empty-string check
		// here as in the session reader.
		deviceValue.setConfidenceFactor(rs.getFloat("d_confidencefactor"));

		deviceValue.setCreatedByUserID(rs.getInt("d_createdbyuserid"));
		deviceValue.setLastUsedByUserID(rs.getInt("d_lastusedbyuserid"));
		deviceValue.setLastIpAddress(rs.getString("d_lastipaddress"));
		deviceValue.setLastDate(rs.getTimestamp("d_lastaccessed"));
		deviceValue.setLastBrowser(rs.getString("d_lastbrowser"));
		deviceValue.setLastDevicePrint(rs.getString("d_lastfingerprint"));

		bindingValue.setDeviceID(rs.getString("b_pmid"));
		bindingValue.setType(rs.getString("b_dt_type"));
		bindingValue.setDuration(rs.getInt("b_duration"));
		bindingValue.setLastUsed(rs.getTimestamp("b_last_used"));
		bindingValue.setBindInfo1(rs.getString("b_bindings_info1"));
		bindingValue.setBindInfo2(rs.getString("b_bindings_info2"));
		bindingValue.setDescription(rs.getString("b_description"));

		// Placeholder descriptions are returned as null
		description = bindingValue.getDescription();
		// The description is captured before the check. When BindingsHibernate.isNullDescription
		// returns false, the same text is written back unchanged; otherwise it is cleared to null.
		bindingValue.setDescription(BindingsHibernate.isNullDescription(bindingValue) ? null : description);

		deviceBindingValue = new UserDAO.DeviceBindingValue();
		deviceBindingValue.binding = bindingValue;
		deviceBindingValue.device = deviceValue;
		// Exactly one entry is appended per call, so the list length equals the number of rows
		// processed.
		deviceBindings.add(deviceBindingValue);
	}
}
