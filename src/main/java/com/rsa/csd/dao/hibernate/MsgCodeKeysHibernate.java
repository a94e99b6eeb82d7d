/*
 * Stores key records whose names, seed and init vector are encrypted on write and decrypted on
 * read, and tracks which record is the default per category through the defaults DAO fetched from
 * DAOFactory. Writes go through getMsgCodeKeys, which encrypts the plain values and stamps a GMT
 * last-modified time. Reads go through getKeySeedValue, which rebuilds a KeySeedValue, reads its
 * created time as UTC and decrypts it. update and the default-switching path save inside a local
 * transaction held in the txManager and status fields, while add saves without one. Lookups return
 * null, not an empty collection, when nothing matches.
 */
package com.rsa.csd.dao.hibernate;

import com.taldania.dao.api.DAOFactory;
import com.taldania.dao.api.KeySeedDAO;
import com.taldania.dao.api.KeySeedValue;
import com.taldania.utils.AppContext;
import com.taldania.utils.DateTimeUtils;
import com.rsa.csd.config.security.EncryptionException;
import com.rsa.csd.dao.hibernate.domain.MsgCodeKeyDefaults;
import com.rsa.csd.dao.hibernate.domain.MsgCodeKeys;
import com.taldania.utils.Utils;
import com.rsa.csd.wrapper.KeySeedValueWrapper;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class MsgCodeKeysHibernate extends
        GenericDaoHibernate<MsgCodeKeys, Integer> implements
        KeySeedDAO {

    /**
     * Hold the transaction opened by the latest startLocalTransaction call; commitLocalTransaction
     * and the rollback in saveInLocalTransaction act on whatever these fields hold.
     */
    private HibernateTransactionManager txManager = null;
    private TransactionStatus status = null;

    public MsgCodeKeysHibernate() {
        super(MsgCodeKeys.class);
    }

    public KeySeedValue getByShortName(String shortName) throws Exception {
        DetachedCriteria criteria = DetachedCriteria
                .forClass(MsgCodeKeys.class);
        criteria.add(Restrictions.eq("shortName", shortName));
        // Only the first match is used
        List<MsgCodeKeys> msgCodeKeys = findByCriteria(criteria);
        if (msgCodeKeys != null && !msgCodeKeys.isEmpty()) {
            // getKeySeedValue returns a decrypted wrapper; getValue unwraps it back to the
            // KeySeedValue.
            return (KeySeedValue) getKeySeedValue(msgCodeKeys.get(0)).getValue();
        }
        return null;
    }

    public KeySeedValue getByLongName(String longName) throws Exception {
        DetachedCriteria criteria = DetachedCriteria
                .forClass(MsgCodeKeys.class);
        criteria.add(Restrictions.eq("longName", longName));
        // Drops duplicate root entities from the result; getByShortName does not set this.
        criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        List<MsgCodeKeys> msgCodeKeys = findByCriteria(criteria);
        if (msgCodeKeys != null && !msgCodeKeys.isEmpty()) {
            return (KeySeedValue) getKeySeedValue(msgCodeKeys.get(0)).getValue();
        }
        return null;
    }

    public MsgCodeKeys getById(int id) throws Exception {
        DetachedCriteria criteria = DetachedCriteria
                .forClass(MsgCodeKeys.class);
        // Restricts on the natural id property named id, so at most one row is expected and the
        // first is returned.
        criteria.add(Restrictions.naturalId().set("id", id));
        List<MsgCodeKeys> msgCodeKeys = findByCriteria(criteria);
        if (msgCodeKeys != null && !msgCodeKeys.isEmpty()) {
            return msgCodeKeys.get(0);
        }
        return null;
    }

    public Collection<KeySeedValueWrapper> getAll() throws Exception {
        List<MsgCodeKeys> msgCodeKeys = super.getAllEntries();
        if (msgCodeKeys != null && !msgCodeKeys.isEmpty()) {
            List<KeySeedValueWrapper> keySeedValueWrapperList = 
                    new ArrayList<KeySeedValueWrapper>(msgCodeKeys.size());
            // Elements stay decrypted wrappers rather than being unwrapped; an empty table gives
            // null.
            for (MsgCodeKeys msgCodeKey : msgCodeKeys) {
                keySeedValueWrapperList.add(getKeySeedValue(msgCodeKey));
            }
            return keySeedValueWrapperList;
        }
        return null;
    }

    public KeySeedValue getDefault() throws Exception {
        // The defaults DAO is fetched by its registered name on each call and cast, so the name
        // must match what DAOFactory registers.
        MsgCodeKeyDefaultHibernate msgCodeKeyDefaultHibernate = (MsgCodeKeyDefaultHibernate) DAOFactory
                .getDAO("MsgCodeKeyDeafults");
        MsgCodeKeyDefaults msgCodeKeyDefault = msgCodeKeyDefaultHibernate
                .getDefaultByCategory(KeySeedValue.Category.ROTATED);
        if (msgCodeKeyDefault != null) {
            DetachedCriteria criteria = DetachedCriteria
                    .forClass(MsgCodeKeys.class);
            // Re-reads the key by the id held in the default row; if that key row is gone, null is
            // returned.
            criteria.add(Restrictions.naturalId().set("id",
                    msgCodeKeyDefault.getMsgCodeKeys().getId()));
            criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
            List<MsgCodeKeys> msgCodeKeys = findByCriteria(criteria);
            if (msgCodeKeys != null && !msgCodeKeys.isEmpty()) {
                return (KeySeedValue) getKeySeedValue(msgCodeKeys.get(0)).getValue();
            }
        }
        return null;
    }

    public KeySeedValue getDefaultFixed() throws Exception {
        MsgCodeKeyDefaultHibernate msgCodeKeyDefaultHibernate = (MsgCodeKeyDefaultHibernate) DAOFactory
                .getDAO("MsgCodeKeyDeafults");
        MsgCodeKeyDefaults msgCodeKeyDefault = msgCodeKeyDefaultHibernate
                .getDefaultByCategory(KeySeedValue.Category.FIXED);
        if (msgCodeKeyDefault != null) {
            // Unlike getDefault, the key is resolved through getById.
            return (KeySeedValue) getKeySeedValue(getById(msgCodeKeyDefault.getMsgCodeKeys()
                    .getId())).getValue();
        }
        return null;
    }

    public Collection<KeySeedValue> getDefaults() throws Exception {
        MsgCodeKeyDefaultHibernate msgCodeKeyDefaultHibernate = (MsgCodeKeyDefaultHibernate) DAOFactory
                .getDAO("MsgCodeKeyDeafults");
        List<MsgCodeKeyDefaults> msgCodeKeyDefaults = msgCodeKeyDefaultHibernate
                .getAllDefaults();
        if (msgCodeKeyDefaults != null && !msgCodeKeyDefaults.isEmpty()) {
            DetachedCriteria criteria = DetachedCriteria
                    .forClass(MsgCodeKeys.class);
            List<MsgCodeKeys> msgCodeKeys = null;
            // Only one or two default rows are handled, e.g. one rotated and one fixed; with three
            // or more the method returns null without querying.
            switch (msgCodeKeyDefaults.size()) {
            case 0: {
                // unlikely to reach here
                return null;
            }
            case 1: {
                criteria.add(Restrictions.naturalId().set("id",
                        msgCodeKeyDefaults.get(0).getMsgCodeKeys().getId()));
                break;
            }
            case 2: {
                Criterion criterion1 = Restrictions.naturalId().set("id",
                        msgCodeKeyDefaults.get(0).getMsgCodeKeys().getId());
                Criterion criterion2 = Restrictions.naturalId().set("id",
                        msgCodeKeyDefaults.get(1).getMsgCodeKeys().getId());
                // The two ids are joined with OR so one query returns both keys.
                criteria.add(Restrictions.or(criterion1, criterion2));
                break;
            }
            default: {
                // should not be the case
                return null;
            }
            }
            msgCodeKeys = findByCriteria(criteria);
            if (msgCodeKeys != null && !msgCodeKeys.isEmpty()) {
                List<KeySeedValue> keySeedValueList = 
                    new ArrayList<KeySeedValue>(msgCodeKeys.size());
                for (MsgCodeKeys msgCodeKey : msgCodeKeys) {
                    // Each wrapper is unwrapped, so callers get plain KeySeedValue objects.
                    keySeedValueList.add((KeySeedValue) getKeySeedValue(msgCodeKey).getValue());
                }
                return keySeedValueList;
            }
        }
        return null;
    }

    public void add(String shortName, String longName, String seed,
            String initVector, char type) throws Exception {
        // skip if the short name already exists
        KeySeedValue ksv = getByShortName(shortName);
        if (ksv != null) {
            return;
        }
        // Passing null makes getMsgCodeKeys build a fresh entity; created is set here because
        // getMsgCodeKeys stamps only last-modified.
        MsgCodeKeys msgCodeKeys = getMsgCodeKeys(shortName, longName, seed,
                initVector, type, null);
        msgCodeKeys.setCreated(getGMTTimestamp());
        // Saved directly through the generic DAO, without startLocalTransaction.
        save(msgCodeKeys);
    }

    public void update(int id, String shortName, String longName, String seed,
            String initVector, char type) throws Exception {
        // getById loads the stored row so its id and created time are kept while the other fields
        // are replaced; if no row has that id, getMsgCodeKeys builds a new entity instead.
        saveInLocalTransaction(getMsgCodeKeys(shortName, longName, seed, initVector, type,
                getById(id)));
    }

    public void setDefault(String shortName) throws Exception {
        // intentionally does nothing
    }

    public KeySeedValue updateDefault(KeySeedValue newDefault,
            KeySeedValue oldDefault) throws Exception {
        // Rotated and fixed defaults share one path that differs only by category.
        return updateDefaultByCategory(newDefault, oldDefault, KeySeedValue.Category.ROTATED);
    }

    public KeySeedValue updateDefaultFixed(KeySeedValue newDefault,
            KeySeedValue oldDefault) throws Exception {
        return updateDefaultByCategory(newDefault, oldDefault, KeySeedValue.Category.FIXED);
    }

    /**
     * Null input gives null. The entity's created time must not be null, since getGMTDate calls
     * getTime on it. decrypt returns the wrapper that callers unwrap with getValue.
     */
    private KeySeedValueWrapper getKeySeedValue(MsgCodeKeys msgCodeKeys)
            throws EncryptionException, ParseException {
        if (msgCodeKeys == null) {
            return null;
        }
        KeySeedValue keySeedValue = new KeySeedValue();
        keySeedValue.setId(msgCodeKeys.getId());
        keySeedValue.setCreated(getGMTDate(msgCodeKeys.getCreated()));
        keySeedValue.setInitVector(msgCodeKeys.getInitVaector());
        keySeedValue.setLongName(msgCodeKeys.getLongName());
        keySeedValue.setSeed(msgCodeKeys.getSeed());
        keySeedValue.setShortName(msgCodeKeys.getShortName());
        keySeedValue.setType(msgCodeKeys.getType());
        KeySeedValueWrapper keySeedValueWrapper = 
                new KeySeedValueWrapper(keySeedValue);
        return keySeedValueWrapper.decrypt();
    }

    /**
     * Timestamp.toString prints the instant as local wall-clock time; appending UTC and parsing
     * reads that same reading as UTC. Example: in a zone at UTC+2 a local reading of 10:00 is
     * parsed as 10:00 UTC, two hours later than the stored instant; in a UTC zone the instant is
     * unchanged.
     */
    private Date getGMTDate(Date date) throws ParseException {
        Timestamp ts = new Timestamp(date.getTime());
        SimpleDateFormat sf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS z");
        Date d = sf.parse(ts.toString()+" UTC");
        return d;
    }

    /**
     * Encryption runs on a throwaway KeySeedValue and the encrypted fields are copied onto the
     * entity; its id and created time are left as they were, so a loaded entity is updated in
     * place.
     */
    private MsgCodeKeys getMsgCodeKeys(String shortName, String longName,
            String seed, String initVector, char type, MsgCodeKeys msgCodeKey)
            throws EncryptionException {
        if (msgCodeKey == null) {
            msgCodeKey = new MsgCodeKeys();
        }
        KeySeedValue ksv = new KeySeedValue();
        ksv.setLongName(longName);
        ksv.setSeed(seed);
        ksv.setInitVector(initVector);
        ksv.setShortName(shortName);
        ksv.setType(type);
        KeySeedValueWrapper ksvw = new KeySeedValueWrapper(ksv);
        ksv = (KeySeedValue) ksvw.encrypt().getValue();
        msgCodeKey.setLongName(ksv.getLongName());
        msgCodeKey.setSeed(ksv.getSeed());
        msgCodeKey.setInitVaector(ksv.getInitVector());
        msgCodeKey.setShortName(ksv.getShortName());
        msgCodeKey.setType(ksv.getType());
        msgCodeKey.setLastModified(getGMTTimestamp());
        return msgCodeKey;
    }

    public KeySeedValue updateDefaultByCategory(KeySeedValue newDefault,
            KeySeedValue oldDefault, KeySeedValue.Category category) throws Exception {
        MsgCodeKeyDefaultHibernate msgCodeKeyDefaultHibernate = (MsgCodeKeyDefaultHibernate) DAOFactory
                .getDAO("MsgCodeKeyDeafults");
        MsgCodeKeyDefaults keyDefaultByCategory = msgCodeKeyDefaultHibernate
                .getDefaultByCategory(category);
        // Built from null, so this is a new, unsaved entity holding the encrypted form of
        // newDefault.
        MsgCodeKeys newMsgCodeKey = getMsgCodeKeys(newDefault.getShortName(),
                newDefault.getLongName(), newDefault.getSeed(),
                newDefault.getInitVector(), newDefault.getType(), null);
        DetachedCriteria criteria = DetachedCriteria
                .forClass(MsgCodeKeys.class);
        // Looks for a stored key whose natural id equals the id on the unsaved entity; the
        // branches below depend on whether a row is found.
        criteria.add(Restrictions.naturalId().set("id", newMsgCodeKey.getId()));
        List<MsgCodeKeys> msgCodeKey = findByCriteria(criteria);
        // Without a default row for the category, the key is saved first if the lookup found
        // nothing, then a default row is added pointing at it. With a default row, it is repointed
        // at the newly saved key or at the first found row, then its expiration hint is set and it
        // is saved.
        if (keyDefaultByCategory == null) {
            if (Utils.isEmpty(msgCodeKey)) {
                //save
                newMsgCodeKey.setCreated(getGMTTimestamp());
                // The instance returned by save is the one linked to the default row and decoded
                // for the return value.
                newMsgCodeKey = saveInLocalTransaction(newMsgCodeKey);
                msgCodeKeyDefaultHibernate.add(newMsgCodeKey,
                        category, newDefault.getCreated());
                return (KeySeedValue) getKeySeedValue(newMsgCodeKey).getValue();
            } else {
                msgCodeKeyDefaultHibernate.add(newMsgCodeKey, 
                        category, newDefault.getCreated());
                return (KeySeedValue) getKeySeedValue(newMsgCodeKey).getValue();
            }
        } else {
            if (Utils.isEmpty(msgCodeKey)) {
                //save
                newMsgCodeKey.setCreated(getGMTTimestamp());
                newMsgCodeKey = saveInLocalTransaction(newMsgCodeKey);
                keyDefaultByCategory.setMsgCodeKeys(newMsgCodeKey);
                keyDefaultByCategory.setLastModified(newMsgCodeKey
                        .getLastModified());
            } else {
                keyDefaultByCategory.setMsgCodeKeys(msgCodeKey.get(0));
                keyDefaultByCategory.setLastModified(msgCodeKey.get(0)
                        .getLastModified());
            }
            // newDefault's created time, when present, becomes the expiration hint; otherwise the
            // current GMT time is used.
            if (newDefault.getCreated() == null) {
                keyDefaultByCategory.setExpirationHint(getGMTTimestamp());
            } else {
                keyDefaultByCategory.setExpirationHint(newDefault.getCreated());
            }
            msgCodeKeyDefaultHibernate.updateByCategory(keyDefaultByCategory);
            // All three branches build the return value from newMsgCodeKey, decrypting the fields
            // encrypted above.
            return (KeySeedValue) getKeySeedValue(newMsgCodeKey).getValue();
        }
    }

    private Timestamp getGMTTimestamp() {
        // Current time from DateTimeUtils as GMT, wrapped as a Timestamp for the entity's time
        // fields.
        return new Timestamp(DateTimeUtils.getCurrentTimeAsGMT().getTime());
    }

    /**
     * Saves the key in a local transaction, rolling it back when the save throws.
     */
    private MsgCodeKeys saveInLocalTransaction(MsgCodeKeys msgCodeKeys) throws Exception {
        startLocalTransaction();
        try {
            msgCodeKeys = save(msgCodeKeys);
        } catch (Exception e) {
            // Uses the status set by startLocalTransaction above, then rethrows the exception
            // unchanged.
            txManager.rollback(status);
            throw e;
        }
        // Commit sits outside the try, so a commit failure propagates without the rollback above.
        commitLocalTransaction();
        return msgCodeKeys;
    }

    protected void commitLocalTransaction() throws Exception {
        txManager.commit(status);
    }

    protected void startLocalTransaction() {
        txManager = (HibernateTransactionManager) AppContext
                .getOptionalBean("transactionManager");

        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setName("msgcodekeys-hibernate");
        def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        // Joins any transaction already active on the thread rather than always starting a
        // separate one.
        status = txManager.getTransaction(def);
    }

}
