package com.rsa.csd.api.event.attribute;

import com.taldania.utils.AlarmLogger;
import com.taldania.utils.DateTimeUtils;
import com.rsa.csd.utils.IpUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * This class represents the client defined facts attribute that the CSD API can
 * be expanded with.
 * 
 * A fact has a name, a value and a data type.
 * 
 * DataTypes are defined as follows (all uppercase):
 * 	<ul>
 * 		<li>STRING</li>
 * 		<li>INTEGER</li>
 * 		<li>BOOLEAN</li>
 * 		<li>DOUBLE</li>
 * 		<li>DATE</li>
 * 		<li>FLOAT</li>
 * 		<li>IP</li>
 * 	</ul>
 * 
 * 
 *****************************************************************/
public class ClientDefinedFact extends NamedValue {

	/**
	 * Class logger
	 * 
	 *************************/
	private static Logger logger = org.apache.log4j.Logger.getLogger(ClientDefinedFact.class);

	private DataType dataType;


	/**
	 * Gets the datatype represented by the facts in this object
	 * 
	 * @return DataType the datatype
	 */
	public DataType getDataType() {
		return dataType;
	}

	/**
	 * Sets the datatype of the facts in this object
	 * 
	 * @param dataType the data type
	 * 
	 */
	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * Each call re-parses the value, so a bad value logs and raises an alarm again on every call,
	 * and the result is null.
	 */
	public Object getObjectWrapper() {
		return verifyFactValue();
	}
	
	/**
	 * 	Based on the type of facts we expect (defined with the datatype) we verify
	 * 	that the client has defined the facts with the right data.
	 *	Parsing failures are logged and raised as an alarm.
	 *
	 *	@return	the value converted to the data type, or null if the value
	 *			or data type is missing or the value can not be parsed
	 */
	private Object verifyFactValue(){
		Object returnedObj = null;
		try {
			if (getValue() == null || dataType==null) {
				logger.warn("datatype or value for client defined facts is null. validation failed.");
				return null;
			}

			// DataType.equals compares the held string, so any instance with the same name matches
			// here, not just the shared constants.
			if (dataType.equals(DataType.INTEGER)) {
				returnedObj = Integer.valueOf(this.getValue().toString());

			} else if (dataType.equals(DataType.BOOLEAN)) {
				String val = this.getValue().toString();
				// Only "true" or "false" in any letter case pass; Boolean.valueOf alone would turn
				// any other text, such as "yes", into false.
				if ((val.compareToIgnoreCase("true") != 0)	&& (val.compareToIgnoreCase("false") != 0)) {
					throw new Exception("Client Defined Fact with type Boolean can not be parsed");
				}
				returnedObj = Boolean.valueOf(this.getValue().toString());

			} else if (dataType.equals(DataType.DATE)) {
				returnedObj = (DateTimeUtils.fromDateString(this.getValue().toString()));

			} else if (dataType.equals(DataType.DOUBLE)) {
				returnedObj = Double.valueOf(this.getValue().toString());

			} else if (dataType.equals(DataType.FLOAT)) {
				returnedObj = Float.valueOf(this.getValue().toString());

			} else if (dataType.equals(DataType.STRING)) {
				// STRING values come back HTML-escaped, so "a<b" is returned as "a&lt;b".
				returnedObj = StringEscapeUtils.escapeHtml(this.getValue().toString());

			} else if (dataType.equals(DataType.IP)) {
				if (!IpUtils.isIpAddr(this.getValue().toString())) {
					throw new Exception("Client Defined Fact with type IP can not be parsed");
				}
				// An IP is returned as the original string once IpUtils accepts it; it is not
				// converted to an address object.
				returnedObj = this.getValue().toString();
			}
		} catch (Exception e) {
			String st = "Parsing Exception in Verifying the client defined facts with typ:"+dataType.getValue()+" matching their specified type."+e.getMessage();	
			logger.error(st,e);
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,st);
		} catch (Throwable e) {
			String st = "RuntimeException Exception in Verifying the client defined facts with typ:"+dataType.getValue()+" matching their specified type."+e.getMessage();
			logger.error(st,e);
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK,st);
		}
		return returnedObj;
	}

	

}
