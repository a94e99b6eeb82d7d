/*
 * Stores a user's contact channels through a generic Hibernate DAO, matching rows by user, channel
 * type and channel label. Each public method first finds the owning Users entity through the DAO
 * registered as "Users", then looks up matching Contact rows with a criteria query. Removal only
 * stamps a delete timestamp and keeps the row. get and update skip rows with that stamp, while add
 * can bring a deleted row back by clearing it.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.ContactsDAO;
import com.taldania.dao.api.ContactsValue;
import com.taldania.dao.api.DAOFactory;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.dao.hibernate.domain.ChannelType;
import com.rsa.csd.dao.hibernate.domain.Contact;
import com.rsa.csd.dao.hibernate.domain.Users;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

public class ContactsHibernate extends GenericDaoHibernate<Contact, Integer> implements ContactsDAO {

	public ContactsHibernate() {
		super(Contact.class);
	}

	@Override
	public ContactsValue add(ContactsValue cvadd) throws Exception {
		Users user = null;

		// A user ID of 0 means no numeric ID was supplied, so the user is resolved by key instead.
		if (cvadd.getUserID() == 0) {
			user = getUser(cvadd.getOrgUserName());
		} else {
			user = getUser(cvadd.getUserID());
		}

		// Deleted rows are included here, so re-adding a contact with the same type and label
		// reuses the existing row instead of inserting a second one. Clearing the delete flag
		// makes it visible again.
		Contact nc = getContactForUpdate(cvadd, user, true);
		if (nc == null) {
			nc = new Contact();
		} else {
			nc.setDeleteFlag(null);
		}

		fillContact(nc, cvadd, user);

		// The saved entity carries the generated or existing id, which is copied back into the
		// caller's value and returned.
		Contact c = save(nc);
		cvadd.setContactID(c.getId());

		return cvadd;
	}

	private void fillContact(Contact nc, ContactsValue cv, Users user) {

		nc.setChannelAddress(cv.getChannelAddress());
		nc.setChannelLabel(cv.getChannelLabel());
		// The same type conversion is used in the lookup criteria, so the stored type matches what
		// later lookups search for.
		nc.setChannelType(ChannelType.valueOf(cv.getChannelType()));
		nc.setIsDefault(cv.getIsDefault());
		nc.setLastChanged(new Timestamp(System.currentTimeMillis()));
		nc.setRiskScore(cv.getRiskScore());
		nc.setSource(cv.getSource());
		nc.setStatus(cv.getStatus());

		// With a null user the owner already on an updated row is kept.
		if (user != null) {
			nc.setUser(user);
		}
	}

	private Users getUser(UserKey userKey) throws Exception {
		UsersHibernate usersHibernate = (UsersHibernate) DAOFactory.getDAO("Users");
		return usersHibernate.getUserByKey(userKey);
	}

	private Users getUser(Integer id) throws Exception {
		UsersHibernate usersHibernate = (UsersHibernate) DAOFactory.getDAO("Users");
		return (Users) usersHibernate.get(id);
	}

	@Override
	public void remove(ContactsValue cvremove) throws Exception {
		Users user = getUser(cvremove.getOrgUserName());

		// Only a live, not yet deleted, match is stamped. The row stays in the table and is saved
		// with the timestamp.
		Contact contactToRemove = getContactForUpdate(cvremove, user, false);
		contactToRemove.setDeleteFlag(new Timestamp(System.currentTimeMillis()));

		save(contactToRemove);
	}

	/**
	 * Returns the first match in query order, skipping rows with a delete flag unless
	 * includeDeleted is set. Returns null when nothing qualifies.
	 */
	private Contact getContactForUpdate(ContactsValue cv, Users user, boolean includeDeleted) throws Exception {
		DetachedCriteria crit = DetachedCriteria.forClass(Contact.class);
		crit.add(Restrictions.eq("user", user));
		crit.add(Restrictions.eq("channelType", ChannelType.valueOf(cv.getChannelType())));
		crit.add(Restrictions.eq("channelLabel", cv.getChannelLabel()));

		List<Contact> contacts = findByCriteria(crit);

		for (Contact contact : contacts) {
			if (includeDeleted || contact.getDeleteFlag() == null) {
				return contact;
			}
		}

		return null;
	}

	@Override
	public boolean update(ContactsValue cvupd) throws Exception {
		Users user = getUser(cvupd.getOrgUserName());

		// Only live contacts can be updated. A deleted or absent match returns false without
		// saving anything.
		Contact contactToUpdate = getContactForUpdate(cvupd, user, false);
		if (contactToUpdate != null) {
			fillContact(contactToUpdate, cvupd, user);
			save(contactToUpdate);
			return true;
		}

		return false;
	}

	@Override
	public List<ContactsValue> get(UserKey orgUserName) throws Exception {
		Users user = getUser(orgUserName);
		DetachedCriteria crit = DetachedCriteria.forClass(Contact.class);
		crit.add(Restrictions.eq("user", user));
		List<Contact> contacts = findByCriteria(crit);

		List<ContactsValue> ret = new ArrayList<ContactsValue>();

		for (Contact contact : contacts) {
			if (contact.getDeleteFlag() == null) {
				ContactsValue value = new ContactsValue();
				fillContactValue(value, contact, orgUserName);
				ret.add(value);
			}
		}

		return ret;
	}

	private void fillContactValue(ContactsValue value, Contact contact, UserKey orgUserName) {

		value.setChannelAddress(contact.getChannelAddress());
		// The channel ID comes from the type's code and the channel type from its string form.
		value.setChannelID(contact.getChannelType().getCode());
		value.setChannelLabel(contact.getChannelLabel());
		value.setChannelType(contact.getChannelType().toString());
		value.setContactID(contact.getId());
		value.setIsDefault(contact.getIsDefault());
		value.setLastChanged(contact.getLastChanged());
		// The caller's key is echoed back rather than read from the entity.
		value.setOrgUserName(orgUserName);

		Users user = contact.getUser();
		if (user != null) {
			value.setUserID(user.getId());
		}

		value.setRiskScore(contact.getRiskScore());
		value.setSource(contact.getSource());
		value.setStatus(contact.getStatus());
	}
}
