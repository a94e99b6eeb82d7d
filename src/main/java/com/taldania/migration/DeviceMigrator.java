/*
 * Brings a device record loaded from the database up to the current field layout and reports
 * whether anything changed. migrate requires a device in the POPULATED_FROM_DB state with a
 * DeviceValue, then runs up to two steps on that value: repopulateOldFields moves raw
 * created-browser text into the create fields, and populateNewFields copies create fields into
 * empty last fields. The old-field step runs first so that a user agent it fills can then be
 * copied into the last user agent.
 */
package com.taldania.migration;

import com.taldania.api.DevicePrint;
import com.taldania.dao.api.DeviceValue;
import com.taldania.impl.PassMarkDeviceImpl;
import com.taldania.internalapi.PassMarkDeviceForensics;
import com.taldania.utils.Utils;

import org.apache.log4j.Logger;

public class DeviceMigrator {
    
    public static boolean migrate(PassMarkDeviceImpl device) throws PassMarkMigrationException {
        // True when at least one of the two steps below ran, false when the record needed neither.
        boolean changed = false;
        if ( device == null ) {
            throw new PassMarkMigrationException("passed device is null");
        }
        // State objects are compared by identity, so only the shared POPULATED_FROM_DB constant
        // passes.
        if ( device.getState() != PassMarkDeviceForensics.POPULATED_FROM_DB ){
            throw new PassMarkMigrationException("device is not in the 'populated from db' state: " + device.getState());
        }
        
        DeviceValue deviceValue = device.getDeviceValue();
        if ( deviceValue == null ) {
            throw new PassMarkMigrationException("deviceValue of the device is null");
        }
        
        //we need to first upgrade old fields to new format if this is case.
        if (hasRawBrowser(deviceValue.getRawCreatedBrowser()) &&
                Utils.isNull(deviceValue.getCreateHeaderUserAgent())) {
            if( logger.isDebugEnabled() ) {
                logger.debug("This record " + 
                             deviceValue.getDeviceID() +
                             " needs to be repopulated; RawCreatedBrowser:" +
                             deviceValue.getRawCreatedBrowser() +
                             " getCreateHeaderUserAgent is null.");
            }
            repopulateOldFields(deviceValue);    
            changed = true;
        }
            
        
        // A missing last date together with an empty last user agent marks the record as needing
        // its last request facts filled.
        if ( deviceValue.getLastDate() == null &&
             Utils.isNull(deviceValue.getLastHeaderUserAgent()) ) {
            if ( logger.isDebugEnabled() ) {
                logger.debug("This record " + deviceValue.getDeviceID() + 
                             " needs to migrate it's last request facts.");
            }
            populateNewFields(deviceValue);
            changed = true;
        }
        
        return changed;
    }
    
    public static void populateNewFields( DeviceValue deviceValue ) throws PassMarkMigrationException {
        //populate only the lastXXX fields and migrating old data
        if (deviceValue == null) {
            throw new PassMarkMigrationException("passed deviceValue is null");
        }
        
        // Each last field is filled from its create counterpart only when it is null, so values
        // already present are kept.
        if (deviceValue.getLastIpAddress() == null) {
            deviceValue.setLastIpAddress(deviceValue.getCreateIpAddress());
        }
        
        if (deviceValue.getLastDate() == null) {
            deviceValue.setLastDate(deviceValue.getCreateDate());
        }
      
        if (deviceValue.getLastHeaderAccept() == null) {
            deviceValue.setLastHeaderAccept(deviceValue.getCreateHeaderAccept());
        }
        
        if (deviceValue.getLastHeaderAcceptLanguage() == null) {
            deviceValue.setLastHeaderAcceptLanguage(deviceValue.getCreateHeaderAcceptLanguage());
        }
        
        if (deviceValue.getLastHeaderUserAgent() == null) {
            deviceValue.setLastHeaderUserAgent(deviceValue.getCreateHeaderUserAgent());
        }
      
        if (deviceValue.getLastDevicePrint() == null) {
            deviceValue.setLastDevicePrint(deviceValue.getCreateDevicePrint());
        }
        
        // If neither a last nor a create print existed, an empty print is built; in both branches
        // the SUPPRESSED entry is set to "false" and the print is stored back as its string form.
        if (deviceValue.getLastDevicePrint() == null) {
            DevicePrint devicePrint = new DevicePrint();
            devicePrint.set(DevicePrint.Type.SUPPRESSED, "false");
            deviceValue.setLastDevicePrint(devicePrint.toString());
        } else {
            DevicePrint devicePrint = new DevicePrint(deviceValue.getLastDevicePrint());
            devicePrint.set(DevicePrint.Type.SUPPRESSED, "false");
            deviceValue.setLastDevicePrint(devicePrint.toString());
        }
    }
    
    public static void repopulateOldFields( DeviceValue deviceValue ) throws PassMarkMigrationException {
        if (deviceValue == null) {
            throw new PassMarkMigrationException("passed deviceValue is null");
        }
        // Encoded raw text is stored as the create browser, plain text as the create user agent;
        // with no usable raw text neither field changes.
        if (hasRawBrowser(deviceValue.getRawCreatedBrowser())) {
            if(Utils.isEncoded(deviceValue.getRawCreatedBrowser())){
                deviceValue.setCreateBrowser(deviceValue.getRawCreatedBrowser());
            } else {
                deviceValue.setCreateHeaderUserAgent(deviceValue.getRawCreatedBrowser());
            }
        } else {
            if ( logger.isDebugEnabled() ) {
                logger.debug("repopulating can't do anything since rawCreatedBrowser is empty");
            }
        }
        
        // As in populateNewFields, the create device print is always rewritten with SUPPRESSED set
        // to "false", starting from an empty print when none exists.
        if (deviceValue.getCreateDevicePrint() == null) {
            DevicePrint devicePrint = new DevicePrint();
            devicePrint.set(DevicePrint.Type.SUPPRESSED, "false");
            deviceValue.setCreateDevicePrint(devicePrint.toString());
        } else {
            DevicePrint devicePrint = new DevicePrint(deviceValue.getCreateDevicePrint());
            devicePrint.set(DevicePrint.Type.SUPPRESSED, "false");
            deviceValue.setCreateDevicePrint(devicePrint.toString());
        }
    }
    
    /** Encoded raw text counts when one of its values is set; any other text is a user agent. */
    private static boolean hasRawBrowser(String raw) {
        return Utils.isEncoded(raw) ? !Utils.isNullNameValuePairs(raw) : Utils.isNotNull(raw);
    }

    public static void updateDevicePrint( DeviceValue deviceValue ) throws PassMarkMigrationException {
        if ( deviceValue == null ) {
            throw new PassMarkMigrationException("passed deviceValue is null");
        }
    }
    
    private static Logger logger = Logger.getLogger(DeviceMigrator.class);
}
