/*
 * Manages user-to-device bindings, translating between BindingValue objects and Bindings entities
 * keyed by user and desktop. Removal is a soft delete that stamps a delete flag; a later add can
 * revive a flagged row. Bindings that are not temporary ("T") are counted on both the user's
 * bindingCount and the desktop's bindingsCount, and every add, revive or remove of such a binding
 * moves both counters through the Users and Desktops DAOs. Lookups can filter by binding type and
 * by the delete flag. Users and desktops are resolved through DAOFactory, and lookup failures
 * there become null.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.BindingDAO;
import com.taldania.dao.api.BindingValue;
import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.DeviceValue;
import com.taldania.dao.api.UserDAO;
import com.rsa.csd.api.UserKey;
import com.taldania.utils.Utils;
import com.rsa.csd.dao.exceptions.DAOException;
import com.rsa.csd.dao.hibernate.domain.Bindings;
import com.rsa.csd.dao.hibernate.domain.Desktops;
import com.rsa.csd.dao.hibernate.domain.Users;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate4.HibernateCallback;

public class BindingsHibernate extends
		GenericDaoHibernate<Bindings, Bindings.PK> implements BindingDAO {
	// update this null binding label naming convention if you change it
	// anywhere
	public static final char NULL_BINDING_LABEL_DELIMITER = '~';

	/**
	 * Name of each constant is compared with the entity's dtType string, so only "P" and "T" are
	 * matched.
	 */
	static enum BindingType {
		P, // Persistent

		T // Temporary
	}

	protected static Logger logger = Logger.getLogger(BindingsHibernate.class);

	public BindingsHibernate() {
		super(Bindings.class);
	}

	@Override
	public void add(BindingValue bindValue) throws Exception {
		// Passing false lets a soft-deleted binding with the same key be found and revived rather
		// than duplicated.
		addOrUpdate(bindValue, false);

	}

	private void addOrUpdate(BindingValue bindValue, boolean filterDeleted)
			throws Exception {
		// Shared timestamp for lastModified on the saved row.
		Date now = new Date();

		if (bindValue == null) {
			logger.error("bindValue cannot be for add or update binding");
			throw new Exception("bindValue cannot be for add or update binding");
		}

		Bindings binding = getBindings(bindValue);
		// Only persistent (P) bindings are searched, so an existing temporary row for the key is
		// not reused here.
		Bindings existingBinding = getBindingByKey(bindValue.getDeviceID(),
				bindValue.getUserId(), filterDeleted, BindingType.P);
		if (existingBinding != null) {
			// The new values, including the new type, are copied onto the managed row, which is
			// then the one saved.
			copyValues(binding, existingBinding);
			binding = existingBinding;
			// A row counts toward the totals when it is not deleted and not temporary; the
			// counters move only when that state changes. Example: a deleted P row re-added as P
			// goes from uncounted to counted, so both counters go up by one.
			boolean wasCounted = binding.getDeleteFlag() == null;
			binding.setDeleteFlag(null);
			boolean counted = !"T".equals(existingBinding.getDtType());
			if (counted != wasCounted) {
				updateBindingCount(binding, counted);
			}
		} else if (!"T".equals(binding.getDtType())) {
			updateBindingCount(binding, true);
		}

		binding.setLastmodified(now);
		save(binding);
	}

	/**
	 * Moves the user's and the desktop's binding counters by one in the same direction and saves
	 * both entities.
	 */
	private void updateBindingCount(Bindings binding, boolean addBBindingCount)
			throws DAOException {
		UsersHibernate userHibernate = (UsersHibernate) DAOFactory
				.getDAO("Users");
		Users user = binding.getUser();
		if (addBBindingCount) {
			user.setBindingCount(user.getBindingCount() + 1);
		} else {
			user.setBindingCount(user.getBindingCount() - 1);
		}
		userHibernate.save(user);

		
		DesktopsHibernate desktopHibernate = (DesktopsHibernate) DAOFactory
				.getDAO("Desktops");
		Desktops desktops = binding.getDesktop();
		if (addBBindingCount) {
			desktops.setBindingsCount(desktops.getBindingsCount() + 1);
		} else {
			desktops.setBindingsCount(desktops.getBindingsCount() - 1);
		}
		desktopHibernate.save(desktops);
	}

	/**
	 * Copies every field except the key, delete flag, creation date and last-modified time.
	 */
	private void copyValues(Bindings srcBinding, Bindings targetBinding) {
		targetBinding.setUser(srcBinding.getUser());
		targetBinding.setDesktop(srcBinding.getDesktop());
		targetBinding.setBindingsInfo1(srcBinding.getBindingsInfo1());
		targetBinding.setBindingsInfo2(srcBinding.getBindingsInfo2());
		targetBinding.setDtType(srcBinding.getDtType());
		targetBinding.setDuration(srcBinding.getDuration());
		targetBinding.setLastUsed(srcBinding.getLastUsed());
		targetBinding.setDescription(srcBinding.getDescription());
	}

	@Override
	public Collection getAll(String deviceId) throws Exception {
		DetachedCriteria crit = DetachedCriteria.forClass(Bindings.class);
		// The device id string must parse as a BigInteger; the delete flag is not filtered, so
		// soft-deleted bindings are included.
		crit.add(Restrictions.eq("desktop", populateDesktop(new BigInteger(
				deviceId))));
		List<Bindings> bindings = findByCriteria(crit);
		// An entry becomes null when its binding has no user.
		return getValuesForBindings(bindings);
	}

	@Override
	public List getAllBindingByUser(int userId, int limit) throws Exception {
		
		//fetch all devices/DDNA/bindings details for a user. sorted by lastUsed date
		//one call instead of loop ;-)
		// The limit is set on this query only, not on the shared template.
		List<Object[]> results = this.getHibernateTemplate().execute(new HibernateCallback<List<Object[]>>() {
			public List<Object[]> doInHibernate(Session session) {
				// Each row is read by position: 0 is the device id, 1 to 7 are binding fields, and
				// 8 to 17 are device fields, so the named query's column order must match.
				return session.getNamedQuery("getAllUserDevices")
						.setParameter("userId", userId).setMaxResults(limit).list();
			}
		});
		//populate user
		Users user = populateUser(userId);
		
		List<UserDAO.DeviceBindingValue> deviceBindings = new ArrayList<UserDAO.DeviceBindingValue>();

		for (Object[] result : results) {
			//create bindingValue
			UserDAO.DeviceBindingValue deviceBinding = new UserDAO.DeviceBindingValue();

			BindingValue binding = new BindingValue();
			binding.setUserId(user.getId());
			binding.setDeviceID(String.valueOf(result[0]));
			binding.setDuration((Integer) result[1]);
			if (result[2] != null)
				binding.setCrDate(new Timestamp(((Date) result[2]).getTime()));
			if (result[3] != null)
				binding.setLastUsed(new Timestamp(((Date) result[3]).getTime()));			
			binding.setBindInfo1((String) result[4]);
			binding.setBindInfo2((String) result[5]);
			binding.setDescription((String) result[6]);
			binding.setType((String) result[7]);

			// populate the DeviceValue
			DeviceValue device = new DeviceValue();
			device.setDeviceID(String.valueOf(result[0]));
			device.setLastBrowser((String) result[8]);
			device.setLastDate((Timestamp) result[9]);
			device.setLastDevicePrint((String) result[10]);
			// A null last-user column becomes 0 rather than null.
			Integer lastUsedByUserID = 0;
			if (result[11] != null)
				lastUsedByUserID = (Integer) result[11];
			device.setLastUsedByUserID(lastUsedByUserID);
			device.setLastIpAddress((String) result[12]);
			device.setDeviceType((String) result[13]);
			device.setSimId((String) result[14]);
			device.setOtherId((String) result[15]);
			device.setHardwareId((String) result[16]);
			device.setPhoneNumber((String) result[17]);

			deviceBinding.binding = binding;
			deviceBinding.device = device;
			deviceBindings.add(deviceBinding);
		}

		return deviceBindings;

	}

	private List getValuesForBindings(List<Bindings> bindings) {
		List<BindingValue> bindValues = new ArrayList<BindingValue>();
		for (Bindings binding : bindings) {
			bindValues.add(getBindingValue(binding));
		}
		return bindValues;
	}

	@Override
	public UserDAO.DeviceBindingValue getBindingByLabel(String label, int userId)
			throws Exception {
		DetachedCriteria crit = DetachedCriteria.forClass(Bindings.class);
		// Matches the description label among this user's non-deleted bindings and returns only
		// the first hit.
		crit.add(Restrictions.naturalId().set("user",
				populateUser(Integer.valueOf(userId)))).add(
				Restrictions.eq("description", label));
		crit.add(Restrictions.isNull("deleteFlag"));
		List<Bindings> bindings = findByCriteria(crit);
		if (bindings == null || bindings.isEmpty()) {
			return null;
		}
		return getDeviceBindingValue(bindings.get(0));
	}

	@Override
	public BindingValue getTemporaryBinding(String deviceId, Integer userId)
			throws Exception {
		// Looks for a temporary binding only, ignoring soft-deleted rows.
		return getBindingValue(getBindingByKey(deviceId, userId, true,
				BindingType.T));
	}

	@Override
	public BindingValue getUserBinding(String deviceId, Integer userId)
			throws Exception {
		// Uses the default key lookup: persistent type, non-deleted rows only.
		return getBindingValue(getBindingByKey(deviceId, userId));
	}

	@Override
	public void removeBinding(Integer userId, String deviceID) throws Exception {
		// A missing or already deleted persistent binding makes this a no-op.
		Bindings binding = getBindingByKey(deviceID, userId);
		if (binding == null) {
			return;
		}
		removeAndUpdateDeviceCount(binding);
	}

	@Override
	public void removeUserBindings(UserKey userKey) throws Exception {
		DetachedCriteria crit = DetachedCriteria.forClass(Bindings.class);
		// No type or delete-flag filter, so temporary and already deleted rows are also passed on;
		// the helper skips deleted ones.
		crit.add(Restrictions.naturalId().set("user", populateUser(userKey)));
		List<Bindings> bindings = findByCriteria(crit);
		if (bindings == null) {
			return;
		}
		for (Bindings binding : bindings) {
			removeAndUpdateDeviceCount(binding);
		}
	}

	private void removeAndUpdateDeviceCount(Bindings binding) throws Exception {
		Calendar currentTimestamp = Calendar.getInstance();
		// Rows that already carry a delete flag are left alone, so counters are never decremented
		// twice.
		if (binding.getDeleteFlag() == null) {

			binding.setDeleteFlag(currentTimestamp.getTime());
			if (!"T".equals(binding.getDtType())) {
				updateBindingCount(binding, false);
			}
			save(binding);

		}
	}

	@Override
	public void update(BindingValue bindValue) throws Exception {
		Users user = populateUser(bindValue.getUserId());
		Desktops desktop = populateDesktop(new BigInteger(bindValue
				.getDeviceID()));
		// A missing user or desktop ends the update silently without saving.
		if (user == null || desktop == null) {
			// TODO: maybe add some form of error
			return;
		}
		// Passing true means a soft-deleted row is not matched.
		addOrUpdate(bindValue, true);

	}

	public Bindings getBindings(BindingValue bindValue) throws Exception {
		// Used for lastUsed, and for crDate when the value has none.
		Date now = new Date();

		if (bindValue == null) {
			return null;
		}
		Bindings binding = new Bindings();
		binding.setUser(populateUser(bindValue.getUserId()));
		binding.setDesktop(populateDesktop(new BigInteger(bindValue
				.getDeviceID())));
		binding.setBindingsInfo1(bindValue.getBindInfo1());
		binding.setBindingsInfo2(bindValue.getBindInfo2());

		binding.setDtType(bindValue.getType());
		binding.setDuration(bindValue.getDuration());
		if (bindValue.getCrDate() != null) {
			binding.setCrDate(bindValue.getCrDate());
		} else {
			binding.setCrDate(now);
		}
		binding.setLastUsed(now);
		// add a null description if none provided so one can add more than one
		// null description label per user
		if (Utils.isNull(bindValue.getDescription())) {
			// Example: no description on device pmid 42 gives "~42", so a user can hold several
			// unlabeled bindings without clashing labels.
			binding.setDescription(NULL_BINDING_LABEL_DELIMITER + ""
					+ binding.getDesktop().getPmid());
		} else {
			binding.setDescription(bindValue.getDescription());
		}
		return binding;
	}

	/**
	 * Returns null when the binding or its user is missing; the device id comes from the desktop's
	 * pmid.
	 */
	public BindingValue getBindingValue(Bindings binding) {
		if (binding == null) {
			return null;
		}
		BindingValue bindValue = new BindingValue();
		Users user = binding.getUser();
		if (user == null) {
			return null;
		}
		bindValue.setUserId(user.getId());
		bindValue.setBindInfo1(binding.getBindingsInfo1());
		bindValue.setBindInfo2(binding.getBindingsInfo2());
		bindValue.setCrDate(new Timestamp(binding.getCrDate().getTime()));
		bindValue.setDuration(binding.getDuration());
		bindValue.setType(binding.getDtType());
		bindValue.setDescription(binding.getDescription());

		Date lastUsed = binding.getLastUsed();
		bindValue.setLastUsed(lastUsed != null ? new Timestamp(lastUsed
				.getTime()) : null);
		// set all desktop details
		bindValue.setDeviceID(binding.getDesktop().getPmid().toString());

		return bindValue;
	}

	/**
	 * Missing parts are replaced with empty value objects, so callers get non-null binding and
	 * device fields whenever a binding exists.
	 */
	public UserDAO.DeviceBindingValue getDeviceBindingValue(Bindings binding) {
		if (binding == null) {
			return null;
		}
		UserDAO.DeviceBindingValue deviceBindingValue = new UserDAO.DeviceBindingValue();
		deviceBindingValue.binding = getBindingValue(binding);
		deviceBindingValue.device = getDeviceValue(binding);
		if (deviceBindingValue.device == null)
			deviceBindingValue.device = new DeviceValue();
		if (deviceBindingValue.binding == null)
			deviceBindingValue.binding = new BindingValue(); 
		return deviceBindingValue;
	}

	private DeviceValue getDeviceValue(Bindings binding) {
		if (binding == null) {
			return null;
		}
		DesktopsHibernate desktopsHibernate = (DesktopsHibernate) DAOFactory
				.getDAO("Desktops");
		return desktopsHibernate.getDeviceValue(binding.getDesktop());
	}

	Bindings getBindingByKey(String deviceId, Integer userId) throws Exception {
		return getBindingByKey(deviceId, userId, true, BindingType.P);
	}

	/**
	 * The id is the composite of user and desktop, so at most one row matches; a null type skips
	 * the type filter.
	 */
	Bindings getBindingByKey(String deviceId, Integer userId,
							 boolean filterDeleted, BindingType bindingType) throws Exception {
		Users user = populateUser(userId);
		Desktops desktop = populateDesktop(new BigInteger(deviceId));
		DetachedCriteria crit = DetachedCriteria.forClass(Bindings.class);
		crit.add(Restrictions.idEq(new Bindings.PK(user, desktop)));
		if (bindingType != null) {
			crit.add(Restrictions.eq("dtType", bindingType.toString()));
		}
		if (filterDeleted) {
			crit.add(Restrictions.isNull("deleteFlag"));
		}
		List<Bindings> bindings = findByCriteria(crit);
		if (bindings == null || bindings.isEmpty()) {
			return null;
		}
		return bindings.get(0);
	}

	private Users populateUser(UserKey userKey) throws Exception {
		UsersHibernate usersHibernate = (UsersHibernate) DAOFactory
				.getDAO("Users");
		return usersHibernate.getUserByKey(userKey);
	}
	/**
	 * Any lookup exception becomes null, so callers see a missing user rather than an error.
	 */
	private Users populateUser(Integer userId) {
		UsersHibernate usersHibernate = (UsersHibernate) DAOFactory
				.getDAO("Users");
		try {
			return (Users)usersHibernate.get(userId);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Like populateUser, an exception from the lookup becomes null.
	 */
	private Desktops populateDesktop(BigInteger deviceId) throws Exception {
		DesktopsHibernate desktopsHibernate = (DesktopsHibernate) DAOFactory
				.getDAO("Desktops");
		try {
			return (Desktops) desktopsHibernate.get(deviceId);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unlike removeBinding, this hard-deletes the matching temporary rows through remove, and
	 * leaves the counters alone since temporary rows are never counted.
	 */
	@Override
	public void removeTemporaryBindings(String deviceId, String userId) throws Exception {
		if (Utils.isNull(deviceId) || Utils.isNull(userId))
			return;
		Users user = populateUser(Integer.valueOf(userId));
		Desktops desktop = populateDesktop(new BigInteger(deviceId));
		DetachedCriteria crit = DetachedCriteria.forClass(Bindings.class);
		crit.add(Restrictions.idEq(new Bindings.PK(user, desktop))).add(Restrictions.eq("dtType", BindingType.T.toString()));
		List<Bindings> bindings = findByCriteria(crit);
		if (bindings == null) {
			return;
		}
		for (Bindings binding : bindings) {
			remove(new Bindings.PK(binding.getUser(), binding.getDesktop()));
		}   		
    }
		
	/**
	 * Returns true only when Utils.isNull does not reject the description and its first character
	 * is the delimiter; any other case returns false.
	 */
	static public boolean isNullDescription(BindingValue b) throws Exception {
		String description = null;
		description = b.getDescription();

		if (!Utils.isNull(description)) {
			if (description.charAt(0) == NULL_BINDING_LABEL_DELIMITER) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
