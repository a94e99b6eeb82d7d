/*
 * Models one user's device binding and writes it through the binding DAO. An instance is built in
 * one of two ways. It can come from a stored BindingValue and device, where a non-null value means
 * a stored hard binding. It can also come from a bare device ID plus a hard-bound flag. The label,
 * type, temporary, alert and action-code setters can raise the changed flag, and commit() turns
 * the flags into one DAO remove, add or update. The static label lookups load a device and binding
 * for a user and wrap them in a DeviceAcsp.DeviceBindingPair, returning null on failure.
 */
package com.taldania.impl;

import com.taldania.dao.api.BindingDAO;
import com.taldania.dao.api.BindingValue;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.DeviceValue;
import com.taldania.dao.api.UserDAO;
import com.taldania.internalapi.PassMarkBindingForensics;
import com.taldania.utils.Utils;
import com.rsa.csd.api.AlertSetting;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.device.DeviceAcsp;
import com.rsa.csd.mcf.acsp.device.payload.BindingType;

import org.apache.log4j.Logger;

public class PassMarkBindingImpl implements PassMarkBindingForensics {
	private static final Logger logger = Logger.getLogger(PassMarkBindingImpl.class);

	/**
	 * Written as the row description on commit, with null stored as an empty string;
	 * setBindingLabel only changes it while the type is HARD_BIND.
	 */
	private String bindingLabel;
	
	private BindingType bindingType;

	/**
	 * The stored row this object was loaded from; null means there is no stored binding, which
	 * makes the type NONE.
	 */
	private BindingValue bv;

	/**
	 * Normally copied from the device by setDevice, though setDeviceID can change it alone; commit
	 * writes nothing while Utils.isNull reports it.
	 */
	private String deviceID;
	
	/**
	 * True while no row is stored: until a stored BindingValue is loaded or the first add succeeds,
	 * and again once commit() removes the row; it decides between add and update in commit().
	 */
	private boolean newBinding = true;

	/**
	 * Raised by setAlert and setActionCode on every call, and by the label, type and temporary
	 * setters only when the value really changes; a commit that passes its bail checks clears it.
	 */
	private boolean changed;
	
	private boolean changedBindingType;
	
	/**
	 * False only for a new hard-bound binding made from a device ID; together with changed it
	 * decides whether commit does anything.
	 */
	private boolean persisted;
	
	/**
	 * commit writes nothing while this is null; the label lookups build bindings without one, so
	 * setUserKey must be called before those can be committed.
	 */
	private UserKey userKey;
	
	private Integer userId;
	
	private ActionCode actionCode;

	private AlertSetting alertSetting;

	private PassMarkDevice device;

	/**
	 * Stored as type "T" when true and "P" when false.
	 */
	private boolean isTemporary = false;
	

	public PassMarkBindingImpl(UserKey userKey, BindingValue bv, DeviceValue dv, String userId) {
		this (userKey, bv, DeviceFactory.create( dv), userId );
	}
	
	/**
	 * A non-numeric userId makes Integer.valueOf throw NumberFormatException. persisted starts
	 * true, so a loaded binding is written only after a setter marks a change. The device must not
	 * be null, because setDevice reads its ID.
	 */
	public PassMarkBindingImpl( UserKey userKey, BindingValue bv, PassMarkDevice device, String userId ) {
		if ( Utils.isNotNull(userId) ) {
			this.userId = Integer.valueOf(userId);
		}
		
		this.bv = bv;
		if ( this.bv == null ) {
			this.bindingType = BindingType.NONE;
			
		} else {
			this.bindingType = BindingType.HARD_BIND;
			this.bindingLabel = this.bv.getDescription();
			// Only the exact type "T" counts as temporary; any other value, including null, is
			// permanent.
			this.isTemporary = "T".equals( bv.getType() ) ? true : false;
			this.newBinding = false;
			
		}
		this.userKey = userKey;
		this.persisted = true;
		
		setDevice( device );
	}

	public ActionCode getActionCode() {
		return this.actionCode;
	}
	
	
	public AlertSetting getAlert() {
		return this.alertSetting;
	}
	
	public PassMarkDevice getDevice() {
		return this.device;
	}

	public String getLabel() {
		return getBindingLabel();
	}
	
	
	/**
	 * Marks the binding changed on every call, even when the value is unchanged.
	 */
	public void setActionCode( ActionCode value ) {
		this.changed = true;
		this.actionCode = value;
	}
	
	
	public void setAlert( AlertSetting value ) {
		this.changed = true;
		this.alertSetting = value;
	}
	
	
	/**
	 * Keeps deviceID in step with the device but does not mark the binding changed.
	 */
	public void setDevice( PassMarkDevice value ) {
		this.device = value;
		this.deviceID = this.device.getDeviceID();
	}
	
	
	public void setLabel( String value ) {
		setBindingLabel( value );
	}
	
	
	/**
	 * Returns null when no binding matches, when the device or binding half is missing, or on any
	 * error; errors are logged, a plain miss is not.
	 */
	public static DeviceAcsp.DeviceBindingPair checkBindingPresenceByLabel( String label, String userId ){		
		try{
			if(Utils.isNull(label) )
				throw new PassMarkException("Null label passed to el");
			if(Utils.isNull(userId) )
				throw new PassMarkException("Null userId passed to DeviceLabel");
			BindingDAO bindingDao = (BindingDAO)DAOFactory.getDAO( "Bindings" );
			if( bindingDao == null)
				throw new AcspException("Failed to retreive bindingDAO.");
			
			// A non-numeric userId throws NumberFormatException here, which the last catch turns
			// into a null result.
			int int_id = (new Integer(userId)).intValue();
			UserDAO.DeviceBindingValue dbv = bindingDao.getBindingByLabel( label, int_id );
			if (dbv == null)
				return null;
			else if ((dbv.device == null) || (dbv.binding == null))
				return null;
			else{
				// The binding gets a null userKey, and the pair's device is a second DeviceFactory
				// object built from the same stored value.
				PassMarkBindingForensics binding = new PassMarkBindingImpl(null, dbv.binding, dbv.device, userId );
	 			PassMarkDevice device = DeviceFactory.create( dbv.device );
	 			DeviceAcsp.DeviceBindingPair deviceBindingPair = new DeviceAcsp.DeviceBindingPair();
	 			deviceBindingPair.setBinding( binding );
	 			deviceBindingPair.setDevice( device );
	 			return deviceBindingPair;
			}
		}catch (AcspException e){
			logger.error("Failed to verify binding presence using label "+ label +" because: "+ e, e);
			return null;
		}catch (PassMarkException e){
			logger.error("Failed to verify binding presence using label "+ label +" because: "+ e, e);
			return null;
		} catch (Exception e) {
			
			logger.error("Failed to verify binding presence using label "+ label +" because: "+ e, e);
			return null;
		}
	}
	
	/**
	 * Same result as checkBindingPresenceByLabel, but every miss is thrown with its reason so it
	 * is logged before null is returned.
	 */
	public static DeviceAcsp.DeviceBindingPair lookupBindingByLabel( String lookupLabel, String userId){
		try{	
			
			if(Utils.isNull(lookupLabel))
				throw new PassMarkException("Null label passed to lookupDeviceLabel");
			if(Utils.isNull(userId) )
				throw new PassMarkException("Null userId passed to lookupDeviceLabel");
		
			BindingDAO bindingDao = (BindingDAO)DAOFactory.getDAO( "Bindings" );
			if( bindingDao == null)
				throw new AcspException("Failed to retreive bindingDAO.");
			
			int int_id = (new Integer(userId)).intValue();
			UserDAO.DeviceBindingValue dbv;
			dbv = bindingDao.getBindingByLabel( lookupLabel, int_id );
			if (dbv == null)
				throw new Exception("Failed to lookup binding using label "+ lookupLabel);
			else if (dbv.device == null)
				throw new AcspException("Label "+ lookupLabel +" does not match any Devices for this User: "+ int_id);
			else if (dbv.binding == null)
				throw new AcspException("Label "+ lookupLabel +" does not match any Binding for this User: "+ int_id);
			else{
				PassMarkBindingForensics binding = new PassMarkBindingImpl(null, dbv.binding, dbv.device, userId );
	 			PassMarkDevice device = DeviceFactory.create( dbv.device );
	 			DeviceAcsp.DeviceBindingPair deviceBindingPair = new DeviceAcsp.DeviceBindingPair();
	 			deviceBindingPair.setBinding( binding );
	 			deviceBindingPair.setDevice( device );
	 			return deviceBindingPair;
			}
		}catch (AcspException e){
			logger.error("Failed to lookup binding using label "+ lookupLabel +" because: "+ e, e);
			return null;
		}catch (PassMarkException e){
			logger.error("Failed to lookup binding using label "+ lookupLabel +" because: "+ e, e);
			return null;
		} catch (Exception e) {
			logger.error("Failed to lookup binding using label "+ lookupLabel +" because: "+ e, e);
			return null;
		}
	}

	/**
	 * A hard-bound binding starts out unpersisted and changed, so it is written on commit.
	 * @param deviceID
	 * @param hardBound
	 * @param userId
	 */
	public PassMarkBindingImpl(String deviceID, boolean hardBound, String userId) {
		super();
		if ( Utils.isNotNull(userId) ) {
			this.userId = Integer.valueOf(userId);
		}
		this.deviceID = deviceID;
		
		// A non-hard binding leaves changed clear and persisted set, so commit writes nothing. A
		// hard one keeps newBinding true, so commit adds it. No device object is set here, so
		// getDevice returns null.
		if (hardBound){
			this.bindingType = BindingType.HARD_BIND;
			persisted = false;
			changed = true;
		}else{
			this.bindingType = BindingType.NONE;
			persisted = true;
		}
	}

	/**
	 * Builds the row commit sends: empty device ID if none, duration 0, empty bind info fields,
	 * type T or P, and the label or an empty description.
	 */
	protected BindingValue makeBindingValueForCommit () {
		BindingValue bindValue = new BindingValue();
		
		String DevId = "";
		int Duration = 0;
		
		// Initialize the binding object
		if ( this.deviceID != null )
			DevId = this.getDeviceID();

		bindValue.setDeviceID( DevId );
		bindValue.setUserId( this.getUserId() );
		bindValue.setType( this.isTemporary ? "T" : "P" );
		bindValue.setDuration( Duration );
		bindValue.setBindInfo1( "" );
		bindValue.setBindInfo2( "" );
		bindValue.setDescription( bindingLabel != null ? this.bindingLabel : "" );
		
		return bindValue;
	}
	
	
	/**
	 * A stored hard binding whose type is set to NONE is removed and becomes new again, and a new
	 * hard binding is added. A changed stored binding is updated, while a new binding that is not
	 * hard-bound writes nothing yet still has its flags cleared. Any error is rethrown as
	 * AcspException carrying only the message.
	 */
	public void commit() throws AcspException{
		try{
			if (!(persisted) || changed){					
				//bail conditions
				if (Utils.isNull(getDeviceID()) ){
					logger.warn("device id has not been set for this binding; not ready to be committed.");
					return;
				}
				if (this.userKey == null){
					logger.warn("userKey has not been set for this binding; not ready to be committed.");
					return;
				}
				
				BindingValue bindValue = makeBindingValueForCommit ();

				//move the reference to the DAO layer
				BindingDAO bindingDao = (BindingDAO)DAOFactory.getDAO( "Bindings" );
				if( bindingDao == null)
					throw new AcspException("Failed to retreive bindingDAO.");
				// Checked first: a stored binding that is no longer hard-bound is deleted by user
				// ID and device ID rather than updated.
				if ((this.isHardBinding()==false) && (newBinding==false) && changed){
					
					//previously hard-bound but no longer
					bindingDao.removeBinding(userId, this.getDeviceID());
					newBinding = true;
				
				}
				else if (newBinding) {
					
					if (this.isHardBinding()) {
						bindingDao.add(bindValue);
						newBinding = false;
					}
					
				}
				else {
					bindingDao.update(bindValue);
				}
				//binding set to persisted
				persisted = true;
				// Reset only after the DAO call returns; a throwing call skips this, leaving the
				// binding pending for another commit.
				changed = false;
				changedBindingType = false;
			}
		}catch(Exception e){
			throw new AcspException("Failed to commit binding to DB because: "+ e);
		}
	}
	
	
	public String getBindingLabel(){
		return bindingLabel;
	}
	
	public BindingType getBindingType(){
		if (bindingType == null)
			return BindingType.NONE;
		else
			return bindingType;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public UserKey getUserKey() {
		return userKey;
	}
	
	public Integer getUserId() {
		return userId;
	}
	
	/**
	 * Any type other than null or NONE counts, so commit only adds or updates such bindings.
	 */
	public boolean isHardBinding(){
		if ((bindingType == null) || bindingType.equals(BindingType.NONE))
			return false;
		else
			return true;
	}

	public boolean isChanged(){
		return changed;
	}
	
	public boolean isChangedBindingType() {
		return changedBindingType;
	}

	public boolean isPersisted(){
		return persisted;
	}
	
	public void setBindingLabel(String bindingLabel){
		// Ignored for null, for the current label, and whenever the type is not HARD_BIND, so the
		// type must be set before a label.
		if ( (bindingLabel != null) && (!bindingLabel.equals(this.bindingLabel)) && BindingType.HARD_BIND.equals(bindingType) ){
			this.bindingLabel = bindingLabel;
			changed = true;
		}
	}
	
	public void setBindingType(BindingType bindingType){
		// Null and the current type are ignored; a real change raises both changed and
		// changedBindingType, which commit clears together.
		if ( (bindingType != null) && (!bindingType.equals(this.bindingType)) ){
			this.bindingType = bindingType;
			if (this.bindingType == null)
				this.bindingType = BindingType.NONE;
			changed = true;
			changedBindingType = true;
		}
	}
	
	/**
	 * Touches neither device nor changed, so getDevice and getDeviceID can disagree afterwards.
	 */
	public void setDeviceID(String deviceId) {
		this.deviceID = deviceId;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;		
	}
	
	public void setUserId(Integer userId) {
		this.userId = userId;		
	}

	public boolean isTemporary() {
		return isTemporary;
	}

	public void setTemporary(boolean isTemporary) {
		// Only an actual toggle marks the binding changed.
		if ( isTemporary != this.isTemporary ){ 
			this.isTemporary = isTemporary;
			changed = true;
		}
	}
}
