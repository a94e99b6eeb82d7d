package com.rsa.csd.mcf;

import com.taldania.forensic.drools.PolicyDecisionDrools;
import com.taldania.utils.Utils;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspType;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A wrapper class for holding the list of RequiredAcsp objects.
 *
 *
 */
public class RequiredAcspList {
  private static final Logger logger = Logger.getLogger(RequiredAcspList.class);
  /**
   * Entries are kept in insertion order and duplicates are dropped by add. exist uses
   * RequiredAcsp.equals, which this class does not override, so it compares references.
   */
  private List list = new ArrayList();

  @Override
  public String toString() {
    String string = list.toString();
    return string;
  }

  /**
   * Add a new RequiredAcsp object.
   *
   * @param requiedAcsp
   * @throws AcspException
   */
  public void add(RequiredAcsp requiedAcsp) throws AcspException {
    // Null is ignored without error.
    if (requiedAcsp==null) {
      return;
    }
    if ( !exist(requiedAcsp) ) {
      list.add(requiedAcsp);
    }
  }
  
  /**
   * Remove a RequiredAcsp object based on acsp type, together with the
   * not required acsps of the same group.
   * @throws AcspException 
   *
   */
  public void remove(AcspType acspType) throws AcspException {
    // Removes the first entry whose type equals acspType. Then, when that entry has a group name,
    // all non-required entries of the same group are removed too; required ones stay.
    if(!isEmpty()) {
      // find requiredAcsp which matches the acspType
      RequiredAcsp requiredAcsp = null;
      for(int i=0;i<getSize();i++) {
        // get the requiredAcsp
        requiredAcsp = get(i);
        if(requiredAcsp==null) {
          continue;
        }
        // get the acspType associated with required acsp
        AcspType tempAcspType = requiredAcsp.getAcspType();
        // check if the acsp object was found
        if(tempAcspType==null || !tempAcspType.equals(acspType)) {
          // Reset so that a pass that finds no match leaves requiredAcsp null and the group step
          // is skipped.
          requiredAcsp = null;
          continue;
        }
        // found an object, remove it
        if(logger.isDebugEnabled()) {
          logger.debug("Removing required acsp from the list: "+ acspType);
        }
        this.remove(requiredAcsp);
        break;
      }
      
      // check if a requiredAcsp is found
      if(requiredAcsp!=null) {
        // get its required acsp group name
        String groupName = requiredAcsp.getGroupName();
        // check if it is well formed then remove the rest of the matching acsps from the list
        if(Utils.isNull(groupName)) {
          if(logger.isDebugEnabled()) {
            logger.debug("This required acsp "+ acspType +" did not belong to a well defined group");
          }
          return;          
        }
        // search through the list and find other required 
        // acsp which belong to the same group name only if not required
        for(int i=0;i<getSize();) {
          // get the requiredAcsp
          RequiredAcsp tempRequiredAcsp = get(i);
          if(tempRequiredAcsp!=null && 
              groupName.equals(tempRequiredAcsp.getGroupName()) &&
              !tempRequiredAcsp.isRequired()) {
            if(logger.isDebugEnabled()) {
              logger.debug("Removing unrequired acsp "+ tempRequiredAcsp.getAcspType()+" belonging to the same group: "+groupName);
            }
            // remove this object from the list
            RequiredAcsp result = this.remove(tempRequiredAcsp);
            // If a removal fails the loop stops, since i would not move and the loop would never
            // end.
            if(result==null) {
              break;
            }
          } else {
            i++;
          }
        }
      }
    }
  }

  /**
   * Remove an RequiredAcsp object.
   *
   * @param requiedAcsp
   * @throws AcspException
   */
  public RequiredAcsp remove(RequiredAcsp requiedAcsp) throws AcspException {
    if (requiedAcsp==null) {
      return null;
    }
    if ( exist(requiedAcsp) ) {
      list.remove(requiedAcsp);
      return requiedAcsp;
    }
    return null;
  }


  /**
   * This method removes all the RequiredAcsp object.
   */
  public void removeAll() {
    // Puts in a new list instead of clearing, so a list obtained earlier from getList keeps its
    // old entries.
    list = new ArrayList();
  }

  /**
   * This method retrieves the RequiredAcsp object corresponding to the passed index.
   *
   * @param index
   * @throws AcspException
   */
  public RequiredAcsp get(int index) throws AcspException {
    // index == size passes this check, but list.get then throws, and that is wrapped as
    // AcspException below.
    if (index>list.size()) {
      throw new AcspException("Invalid index supplied: "+index+" which is greater than list size: "+list.size());
    }
    try {
      RequiredAcsp requiedAcsp = (RequiredAcsp) list.get(index);
      return requiedAcsp;
    } catch (RuntimeException e) {
      throw new AcspException(e);
    }
  }

  /**
   * The size of the list.
   *
   * @return int
   */
  public int size() {
    return list.size();
  }


  /**
   * This method returns a boolean flag indicates whether the
   * passed RequiredAcsp already exists or not.
   *
   * @param requiedAcsp
   * @return boolean
   * @throws AcspException
   */
  public boolean exist(RequiredAcsp requiedAcsp) throws AcspException {
    boolean exists = false;
    if (requiedAcsp==null) {
      return exists;
    }
    RequiredAcsp requiedAcspTest = null;
    for(int i=0; i<list.size(); i++) {
      requiedAcspTest = get(i);
      if ( requiedAcspTest!=null && requiedAcspTest.equals(requiedAcsp) ) {
        exists = true;
        break;
      }
    }
    return exists;
  }

  public int getSize() {
    return list.size();
  }

  /**
   * To check if the size one and has the group name PolicyDecisionDrools.CREDENTIAL_MISSING
   *
   * @return boolean
   * @throws AcspException
   */
  public boolean isCredentialsMissing() throws AcspException {
    // True only when the list holds a single entry whose group is CREDENTIAL_MISSING.
    if (!isEmpty() && list.size()==1) {
      RequiredAcsp requiredAcsp = get(0);
      if (requiredAcsp==null) {
        return false;
      }

      String groupName = requiredAcsp.getGroupName();
      if (Utils.isNotNull(groupName) && groupName.equals(PolicyDecisionDrools.CREDENTIAL_MISSING)) {
        return true;
      }
    }
    return false;
  }


  public boolean isEmpty() {
    if ( list==null || list.isEmpty() ) {
      return true;
    } else {
      return false;
    }
  }

  public List getList(){
    return list;
  }

  /**
   * For each RequiredAcsp in the list, marshall and insert
   * '&' as the delimitter.
   *
   * @return String
   * @throws AcspException
   */
  public String marshall() throws AcspException {
    StringBuffer marshalledValue = new StringBuffer();
    try {
      // That single credential-missing entry marshals to an empty string.
      if (list!=null && !isCredentialsMissing()) {
        for(int i=0; i<list.size(); i++) {
          RequiredAcsp aAcsp = get(i);
          // Each entry is compact-encoded, so the '&' inside it cannot clash with the outer '&'
          // separator.
          marshalledValue.append(Utils.EncodeScheme.COMPACT_ENCODE.encode( aAcsp.marshall() ) );
          marshalledValue.append("&");
        }
        // Drops the trailing '&'. A one-character result is left unchanged.
        if (marshalledValue.length()>1) {
          marshalledValue.deleteCharAt(marshalledValue.length()-1);
        }
      }
    } catch (Exception e) {
      throw new AcspException("Exception while marshalling RequiredAcspList value="+marshalledValue, e);
    }

    return marshalledValue.toString();
  }

  /**
   * Unmarshall the passed marshalled value.
   *
   * @param marshalledValue
   * @return RequiredAcspList
   * @throws AcspException
   */
  public static RequiredAcspList unmarshall(String marshalledValue) throws AcspException {
    if (Utils.isNull(marshalledValue)) {
      throw new AcspException("Cannot create RequiredAcspList object when string value is null or empty.");
    }
    return new RequiredAcspList(marshalledValue);
  }


  /**
   * This method decodes the marshalled string value and creates the list.
   *
   * @param marshalledVal
   * @throws AcspException
   */
  public RequiredAcspList(String marshalledVal) throws AcspException {
    if (Utils.isNull(marshalledVal)) {
      throw new AcspException("Cannot create RequiredAcspList object when string value is null or empty.");
    }
    try {
      // This is the reverse of marshall: split on '&', decode each part, and add it. An empty part
      // reaches RequiredAcsp.unmarshall and fails, so the whole list fails.
      String[] strAcsps = marshalledVal.split("&");
      for(int i=0; i<strAcsps.length; i++) {
        String urlEncodedVal = Utils.EncodeScheme.COMPACT_ENCODE.decode( strAcsps[i] );
        add( RequiredAcsp.unmarshall(urlEncodedVal) );
      }
    } catch (Exception e) {
      throw new AcspException("Exception while creating new RequiredAcspList from value="+marshalledVal, e);
    }
  }

  public RequiredAcspList() {
  }

}
