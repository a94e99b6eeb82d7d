/*
 * Holds one ACSP requirement (type, group name, preference and required flag) and turns it into a
 * URL-style key/value string and back. marshall writes short keys, for example "gn=g1&pr=2&rq=T"
 * for group g1, preference 2, required and no type. The string constructor decodes that form with
 * Utils.decode and assigns each field whose key is present. The type is written with getStringVal
 * and read with AcspType.fromString, so those two must agree.
 */
package com.rsa.csd.mcf;

import com.taldania.utils.Utils;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspType;

import java.util.Map;

/**
 * A class to encapsulate the user acsp and corresponding
 * attributes.
 *
 */
public class RequiredAcsp {
  private AcspType acspType;
  private String groupName;
  /**
   * Defaults to 0 and is always written by marshall, even when never set.
   */
  private int preferance;
  private boolean required;

  // URL shorthand
  private final static String STRINGVALUE_SHORT_NAME = "sv";
  /**
   * These keys are shared by marshall and the string constructor; changing one breaks reading of
   * previously marshalled values.
   */
  private final static String GROUPNAME_SHORT_NAME = "gn";
  private final static String PREFERENCE_SHORT_NAME = "pr";
  private final static String REQUIRED_SHORT_NAME = "rq";

  public AcspType getAcspType() {
    return acspType;
  }
  public void setAcspType(AcspType acspType) {
    this.acspType = acspType;
  }
  public String getGroupName() {
    return groupName;
  }
  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }
  public int getPreferance() {
    return preferance;
  }
  public void setPreferance(int preferance) {
    this.preferance = preferance;
  }
  public boolean isRequired() {
    return required;
  }
  public void setRequired(boolean required) {
    this.required = required;
  }

  /**
   * Marshalls this value object to URL Encoded string.
   *
   * @return String
   * @throws AcspException
   */
  public String marshall() throws AcspException {
    // Each present field is followed by '&', and the required flag closes the string, so there is
    // never a trailing separator.
    StringBuffer marshalledVal = new StringBuffer();
    try {
      if (acspType!=null) {
        marshalledVal.append(STRINGVALUE_SHORT_NAME);
        marshalledVal.append("=");
        marshalledVal.append(acspType.getStringVal());
        marshalledVal.append("&");
      }
      if (groupName!=null) {
        marshalledVal.append(GROUPNAME_SHORT_NAME);
        marshalledVal.append("=");
        marshalledVal.append(groupName);
        marshalledVal.append("&");
      }
      marshalledVal.append(PREFERENCE_SHORT_NAME);
      marshalledVal.append("=");
      marshalledVal.append(preferance);
      marshalledVal.append("&");
      // The flag is always written as T or F, so a marshalled value always carries both pr and rq.
      if (required) {
        marshalledVal.append(REQUIRED_SHORT_NAME);
        marshalledVal.append("=T");
      } else {
        marshalledVal.append(REQUIRED_SHORT_NAME);
        marshalledVal.append("=F");
      }
    } catch (Exception e) {
      throw new AcspException("Exception while marshalling RequiredAcsp value="+marshalledVal.toString(), e);
    }
    return marshalledVal.toString();
  }

  /**
   * Rejects blank input before delegating to the string constructor.
   */
  public static RequiredAcsp unmarshall(String marshalledVal) throws AcspException {
    if (Utils.isNull(marshalledVal)) {
      throw new AcspException("Cannot create RequiredAcsp object when string value is null or empty.");
    }
    return new RequiredAcsp(marshalledVal);
  }

  /**
   * Creates RequiredAcsp from URL Encoded value.
   *
   * @param marshalledVal
   * @throws AcspException
   */
  public RequiredAcsp(String marshalledVal) throws AcspException {
    try {
      if (Utils.isNull(marshalledVal)) {
        throw new AcspException("Cannot create RequiredAcsp object when string value is null or empty.");
      }
      // If decoding returns null, every field keeps its default: null type and group, preference
      // 0, not required.
      Map valuesMap = Utils.decode(marshalledVal, Utils.EncodeScheme.URL_ENCODE);
      if (valuesMap!=null) {
        acspType = valuesMap.containsKey(STRINGVALUE_SHORT_NAME) ? AcspType.fromString((String)valuesMap.get(STRINGVALUE_SHORT_NAME)) : null;
        groupName = valuesMap.containsKey(GROUPNAME_SHORT_NAME) ? (String)valuesMap.get(GROUPNAME_SHORT_NAME) : null;
        if (valuesMap.containsKey(PREFERENCE_SHORT_NAME)) {
          // A non-numeric preference throws here, and the catch below rethrows it as
          // AcspException.
          preferance = Integer.parseInt((String)valuesMap.get(PREFERENCE_SHORT_NAME));
        }
        if (valuesMap.containsKey(REQUIRED_SHORT_NAME)) {
          String val = (String)valuesMap.get(REQUIRED_SHORT_NAME);
          // Only "T" in any case means required; any other value, such as "F" or "yes", gives
          // false.
          required = val.equalsIgnoreCase("T");
        }
      }
    } catch (Exception e) {
      // Any failure, including the blank-input check above, is rethrown with the original input in
      // the message.
      throw new AcspException("Exception while creating new RequiredAcsp from value="+marshalledVal, e);
    }
  }

  /**
   * Leaves all fields at their defaults, to be filled through the setters.
   */
  public RequiredAcsp() {
  }
}
