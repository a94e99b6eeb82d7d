/*
 * Converts ACSP metadata to and from the AcspValue row used for database persistence, and parses
 * the two-part counts string. getAcspValue and getAcspMetaData mirror each other: both reject a
 * missing account id, type or status with McfException, copy the scalar fields across, and encode
 * the string map as XML and the binary map with SerializationUtils. Both share one static XStream
 * instance, so XML written by one direction is read back under the same type rules. Type and
 * status travel as strings, so their toString and fromString forms must round-trip.
 */
package com.rsa.csd.mcf;

import com.taldania.utils.Utils;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.dao.api.value.AcspValue;
import com.rsa.csd.mcf.acsp.AcspMetaData;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.AcspType;
import com.rsa.csd.utils.SerializationUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Map;

/**
 * A utility class for Mcf.
 *
 */
public class McfUtility {
  /**
   * Built once when the class loads and shared by both conversion methods.
   */
  private static XStream xStreamConverter = createConverter();

  private static XStream createConverter() {
    XStream xStream = new XStream();
    // The deny-all permission goes first because adding it discards earlier grants. The following
    // lines then allow only null, primitives, String and java.util types, so fromXML rejects XML
    // naming any other class.
    xStream.addPermission(NoTypePermission.NONE);
    xStream.addPermission(NullPermission.NULL);
    xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
    xStream.allowTypes(new Class[] { String.class });
    xStream.allowTypesByWildcard(new String[] { "java.util.*" });
    return xStream;
  }
  /**
   * Given AcspMetaData build the corresponding AcspValue for DB persistence.
   *
   * @param acspMetaData
   * @param userKey
   * @param userId
   * @return AcspValue
   * @throws McfException
   */
  public static AcspValue getAcspValue(AcspMetaData acspMetaData, UserKey userKey, Integer userId)
      throws McfException {
    if (acspMetaData==null) {
      throw new McfException("Passed AcspMetaData is null");
    }
    AcspValue acspValue = new AcspValue(); // Dao object
    acspValue.setUserKey(userKey);
    acspValue.setUserId(userId);

    String acspAccountId = acspMetaData.getAcspAccountId();
    // The account id is mandatory; without it the row cannot be keyed, so conversion stops here.
    if (Utils.isNull(acspAccountId)) {
      throw new McfException("Passed AcspMetaData.acspAccountId is null");
    }
    acspValue.setAcspAccountId(acspAccountId);

    //acspType
    AcspType acspType = acspMetaData.getAcspType();
    if (acspType==null) {
      throw new McfException("Passed AcspMetaData.acspType is null");
    }
    // The stored name is the type's toString form, which getAcspMetaData later feeds to
    // AcspType.fromString.
    String acspTypeString = acspType.toString();
    if (Utils.isNull(acspTypeString)) {
      throw new McfException("Passed AcspMetaData.acspType.stringVal is null");
    }
    acspValue.setAcspName(acspTypeString);

    //acspStatus
    AcspStatus acspStatus = acspMetaData.getAcspStatus();
    if (acspStatus==null) {
      throw new McfException("Passed AcspMetaData.acspStatus is null for "+acspType);
    }
    String acspStatusString = acspStatus.toString();
    if (Utils.isNull(acspStatusString)) {
      throw new McfException("Passed AcspMetaData.acspStatus.stringVal is null for "+acspType);
    }
    acspValue.setStatus(acspStatusString);

    // counts
    acspValue.setCounts(acspMetaData.getMarshaledCounts());

    // created
    acspValue.setCreated(acspMetaData.getCreated());

    // lastStatusChangeDate
    acspValue.setLastStatusChangeDate(acspMetaData.getLastStatusChangeDate());

    // lastUpdatedTryCount
    acspValue.setLastUpdatedTryCount(acspMetaData.getLastUpdatedTryCount());

    // acspID
    acspValue.setAcspID(acspMetaData.getAcspId());

    //String data
    Map<String, String> stringData = acspMetaData.getStringData();
    // A null or empty map leaves the column unset. Reading it back yields a null map, so an empty
    // map does not round-trip as empty.
    if(stringData!=null && !stringData.isEmpty()) {
      acspValue.setStringData(xStreamConverter.toXML(stringData));
    }

    //Byte[] data
    Map<String, byte[]> binaryData = acspMetaData.getBinaryData();
    byte[] serializedBinaryData = SerializationUtils.serializeHashMap(binaryData);
    // Bytes are stored only when serialization produced them and the source map has entries.
    if(serializedBinaryData!=null && !binaryData.isEmpty()) {
      acspValue.setBinaryData(serializedBinaryData);
    }

    return acspValue;
  }

  /**
   * Given acspValue build the corresponding AcspMetaData object.
   *
   * @param acspValue
   * @return AcspMetaData
   * @throws McfException
   */
  public static AcspMetaData getAcspMetaData(AcspValue acspValue) throws McfException {
    if (acspValue==null) {
      throw new McfException("Passed acspValue is null");
    }

    AcspMetaData acspMetaData = new AcspMetaData();

    // acspAccountId
    String acspAccountId = acspValue.getAcspAccountId();
    if (Utils.isNull(acspAccountId)) {
      throw new McfException("acspValue.acspAccountId in DB/Config is null");
    }
    acspMetaData.setAcspAccountId(acspAccountId);

    // acspTypeString
    String acspTypeString = acspValue.getAcspName();
    if (Utils.isNull(acspTypeString)) {
      throw new McfException("acspValue.acspType in DB/Config is null");
    }
    // A stored name that fromString cannot map gives null here and is reported as a failure rather
    // than leaving the type unset.
    AcspType acspType = AcspType.fromString(acspTypeString);
    if (acspType==null) {
      throw new McfException("Failed to create an AcspType class for "+acspTypeString);
    }
    acspMetaData.setAcspType(acspType);

    // acspStatus
    String acspStatusString = acspValue.getStatus();
    if (Utils.isNull(acspStatusString)) {
      throw new McfException("acspValue.acspStatus in DB/Config is null for "+acspType);
    }
    // As with the type, a status string that fromString cannot map is treated as a failure.
    AcspStatus acspStatus = AcspStatus.fromString(acspStatusString);
    if (acspStatus==null) {
      throw new McfException("Failed to create an AcspStatus for "+acspStatusString);
    }
    acspMetaData.setAcspStatus(acspStatus);

    // counts
    acspMetaData.unmarshallCounts(acspValue.getCounts());

    // created
    acspMetaData.setCreated(acspValue.getCreated());

    // lastStatusChangeDate
    acspMetaData.setLastStatusChangeDate(acspValue.getLastStatusChangeDate());

    // lastUpdatedTryCount
    acspMetaData.setLastUpdatedTryCount(acspValue.getLastUpdatedTryCount());

    // userKey
    acspMetaData.setUserKey(acspValue.getUserKey());

    //acspId
    acspMetaData.setAcspId(acspValue.getAcspID());

    //String data
    String stringDataXML = acspValue.getStringData();
    // A missing column gives a null map. Otherwise the XML is parsed under the converter's type
    // whitelist, and the cast to a string map is unchecked.
    Map<String,String> stringData = stringDataXML!=null ? (Map<String,String>)xStreamConverter.fromXML(stringDataXML) : null;
    acspMetaData.setStringData(stringData);

    //Byte[] data
    acspMetaData.setBinaryData((Map) SerializationUtils.deserializeHashMap(acspValue.getBinaryData()));

    return acspMetaData;
  }


  /**
   * Given the String represented counts build the unMarshalled values.
   *
   * @param marshalledCounts - marshalled counts string value, two integers separated by '-'
   * @return the two counts as an array of integers
   * @throws McfException
   */
  public static int[] unmarshalledCounts(String marshalledCounts) throws McfException {
    // Expects exactly two integers joined by '-': "3-5" returns {3, 5}.
    if (Utils.isNull(marshalledCounts)) {
      throw new McfException("Passed marshaledCounts is null.");
    }

    String[] unmarshalledArray = null;
    int[] unmarshalledArrayInt = null;
    try {
      // The split pattern is a regular expression, but a single '-' matches literally. Trailing
      // empty parts are dropped, so "3-" yields one element and is rejected below.
      unmarshalledArray = marshalledCounts.split("-");
    } catch (Throwable e) {
      throw new McfException(e);
    }

    // "3-5-7" or "-3-5" both split into three parts and fail here, so a negative first count
    // cannot be represented.
    if (unmarshalledArray!=null && unmarshalledArray.length==2) {
      unmarshalledArrayInt = new int[2];
      // Each part is parsed to an Integer and unboxed. A non-numeric part such as the empty first
      // element of "-5" throws NumberFormatException, which is not wrapped in McfException.
      unmarshalledArrayInt[0] = new Integer(unmarshalledArray[0]);
      unmarshalledArrayInt[1] = new Integer(unmarshalledArray[1]);
      return unmarshalledArrayInt;
    } else {
      throw new McfException("Invalid marshalled value: "+marshalledCounts);
    }
  }
}
