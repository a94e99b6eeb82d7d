package com.taldania.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldania.dao.api.KeySeedValue;
import com.taldania.dao.api.UserValue;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.example.Engine;
import com.rsa.csd.security.impl.EncryptImpl;
import com.rsa.csd.utils.Base64;
import com.rsa.csd.wrapper.KeySeedValueWrapper;
import com.rsa.csd.wrapper.UserValueWrapper;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The key manager of the started engine (key seeds in MSG_CODE_KEYS, encrypted with the master
 * key seed of security.properties), encryption with its keys, the field encryption of stored values
 * with their key migration, and the rotation of the default key.
 */
public class KeyMgrImplTest {

    /**
     * Shared by all tests; it is the key manager of the engine started in start().
     */
    private static KeyMgr keys;

    /** Short name of the rotated default key before this run made it too old. */
    private static String expiredDefault;

    /** Must be the first in its JVM to ask for the default key (Maven runs each test class in its own JVM). */
    @BeforeClass
    public static void start() {
        Engine.start();
        keys = PassMarkSystemFactory.getInstance().getKeyMgr();
        // Nothing has asked for the default key yet: make the stored one older than its life time
        // (keyLifetimeInDays=90), so the first request for it replaces it.
        JdbcTemplate db = new JdbcTemplate((DataSource) AppContext.getOptionalBean("dataSource"));
        // Only the ROTATED category is aged, so the fixed key is left alone.
        Integer id = db.queryForObject(
                "select msg_code_key_id from msg_code_key_default where key_category = 'ROTATED'", Integer.class);
        // The name is kept now because the default name changes once rotation happens.
        expiredDefault = db.queryForObject("select shortname from msg_code_keys where id = ?", String.class, id);
        // 100 days is older than the 90-day life time, so the next request for the default key
        // rotates it.
        db.update("update msg_code_keys set created = created - interval '100 days' where id = ?", id);
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    /** Small values encrypted with the default and the fixed key read back; EncryptImpl marks them. */
    @Test
    public void valuesEncryptedWithTheSystemKeysReadBack() throws Exception {
        InternalAppCrypt crypt = (InternalAppCrypt) AppContext.getOptionalBean("internalAppCrypt");

        String byDefault = crypt.encrypt("4111111111111111", null);
        // Tokens start with the short name of their key, which is how decrypt finds the key again.
        assertTrue(byDefault.startsWith(keys.getDefaultShortName()));
        assertFalse(byDefault.contains("4111"));
        assertEquals("4111111111111111", crypt.decrypt(byDefault, null, null));

        // The FIXED mode encrypts with the fixed key instead of the rotating default.
        String byFixed = crypt.encrypt("4111111111111111", null, InternalAppCrypt.EncryprionMode.FIXED);
        assertTrue(byFixed.startsWith(keys.getDefaultFixedShortName()));
        assertEquals("4111111111111111", crypt.decrypt(byFixed, null, null));

        EncryptImpl config = new EncryptImpl();
        String value = (String) config.encrypt("smtp-secret");
        // EncryptImpl marks its values with "RSA_ENCV2" followed by the key short name.
        assertTrue(value.startsWith("RSA_ENCV2" + keys.getDefaultShortName()));
        // A value that is already marked is not wrapped again, so one decrypt gives the clear
        // text.
        assertEquals("smtp-secret", config.decrypt(config.encrypt(value)));
        // Unmarked values come back from decrypt unchanged.
        assertEquals("plain", config.decrypt("plain"));
    }

    /** Seeds are stored encrypted with the master key; a value read back counts for migration by its key. */
    @Test
    public void storedFieldsAreEncryptedAndMigratedToTheFixedKey() throws Exception {
        KeySeedValue seed = new KeySeedValue();
        seed.setSeed("abcdefghijklmnopqrstuvwx");
        seed.setInitVector(keys.generateInitVector(seed.getSeed()));
        String storedSeed = ((KeySeedValue) new KeySeedValueWrapper(seed).encrypt().getValue()).getSeed();
        // Seeds are encrypted with the master key seed, whose short name is
        // KeyMgr.DEFAULT_SHORT_NAME.
        assertTrue(storedSeed.startsWith(KeyMgr.DEFAULT_SHORT_NAME));
        seed.setSeed(storedSeed);
        assertEquals("abcdefghijklmnopqrstuvwx", ((KeySeedValue) new KeySeedValueWrapper(seed).decrypt().getValue()).getSeed());

        UserValue user = new UserValue();
        user.setAnswer("rex");
        UserValue stored = (UserValue) new UserValueWrapper(user).encrypt().getValue();
        assertTrue(stored.getAnswer().startsWith("RSA_ENCV2" + keys.getDefaultFixedShortName()));
        UserValueWrapper read = (UserValueWrapper) new UserValueWrapper(stored).decrypt();
        assertEquals("rex", ((UserValue) read.getValue()).getAnswer());
        // An answer already under the fixed key needs no further migration.
        assertFalse(read.requiresMigrationWithEncryption());

        // written in plain text, or with another key than the fixed one: to be encrypted again
        assertTrue(((UserValueWrapper) new UserValueWrapper(user).decrypt()).requiresMigrationWithEncryption());
        stored.setAnswer((String) new EncryptImpl().encrypt("rex"));
        read = (UserValueWrapper) new UserValueWrapper(stored).decrypt();
        assertEquals("rex", ((UserValue) read.getValue()).getAnswer());
        assertTrue(read.requiresMigrationWithEncryption());

        // an old RSA_ENCV1 answer (AES/ECB with the key of the stored seed it names) reads back, to
        // be migrated to the fixed key
        String shortName = expiredDefault;
        Cipher ecb = Cipher.getInstance("AES/ECB/PKCS5Padding");
        ecb.init(Cipher.ENCRYPT_MODE, keys.getInternalKeyData(shortName, null, null, true).getKey());
        stored.setAnswer("RSA_ENCV1" + shortName + Base64.encodeByteArray(ecb.doFinal("rex".getBytes("UTF-8")), 0));
        read = (UserValueWrapper) new UserValueWrapper(stored).decrypt();
        assertEquals("rex", ((UserValue) read.getValue()).getAnswer());
        assertTrue(read.requiresMigrationWithEncryption());
    }

    /** A default key older than its life time is replaced by a new one named after it; the old one still decrypts. */
    @Test
    public void expiredDefaultKeyIsReplaced() throws Exception {
        String rotated = keys.getDefaultShortName();
        // Whichever test first asks for the default key triggers the rotation; the new name is
        // derived from the expired one.
        assertEquals(KeySeedValue.getNextShortName(expiredDefault), rotated);

        KeyMgr.InternalKeyData old = keys.getInternalKeyData(expiredDefault);
        // The token is built as old short name plus AES ciphertext with the old seed's stored init
        // vector, as data written before the rotation would be.
        String token = expiredDefault + new AESEngine().encrypt(old.getKey(),
                new IvParameterSpec(Base64.base64ToByteArray(old.getKeySeedValue().getInitVector())), "written before", 0);
        assertEquals("written before", new InternalAppCrypt().decrypt(token, null, null));
    }
}
