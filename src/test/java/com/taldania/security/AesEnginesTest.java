package com.taldania.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rsa.csd.key.AESMessageCryptEngine;
import com.rsa.csd.utils.Base64;
import com.rsa.csd.utils.EncryptionUtils;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;

/**
 * AES encryption as the key manager and InternalAppCrypt do it (CBC on the "JsafeJCE" provider), and
 * the 3DES engine.
 */
public class AesEnginesTest {

    /**
     * One engine serves every test; the round trips below rely on it keeping no state between
     * calls.
     */
    private final AESMessageCryptEngine engine = new AESMessageCryptEngine(false);

    /** A key seed as KeyMgrImpl makes it: key and init vector both derive from the seed. */
    @Test
    public void seedKeyAndInitVectorRoundTrip() throws Exception {
        String seed = EncryptionUtils.generateSeed("Generated Key AA", 24);
        Key key = engine.createKeyFromSeed(seed, false);
        // The init vector is sent through Base64 and back, as a stored one would be; its bytes
        // must survive that.
        AlgorithmParameterSpec iv = new IvParameterSpec(Base64.base64ToByteArray(
                Base64.byteArrayToBase64(engine.createInitVector(seed))));

        String crypt = engine.encrypt(key, iv, "4111111111111111", 0);
        // A card number visible in the output would mean it was not encrypted.
        assertFalse(crypt.contains("4111"));
        assertEquals("4111111111111111", engine.decrypt(key, iv, crypt, 0, false));

        Key otherKey = engine.createKeyFromSeed(EncryptionUtils.generateSeed("Generated Key AB", 24), false);
        // A wrong key either throws or yields other text; only getting the clear text back fails
        // the test.
        try {
            assertFalse("4111111111111111".equals(engine.decrypt(otherKey, iv, crypt, 0, false)));
        } catch (RuntimeException wrongKey) {
            // bad padding: the usual outcome of a wrong key
        }
    }

    /** Without a key the message engine uses its default key and init vector. */
    @Test
    public void defaultMessageKeyRoundTrip() throws Exception {
        String crypt = engine.encrypt(null, null, "user@example.com", 1);
        assertFalse(crypt.contains("example"));
        // A fresh engine decrypts it, so the default key and init vector do not belong to one
        // instance.
        assertEquals("user@example.com", new AESMessageCryptEngine(false).decrypt(null, null, crypt, 1, false));
    }

    /** 3DES with a key and init vector the engine makes; clear text is padded with blanks to whole blocks. */
    @Test
    public void tripleDesRoundTrip() throws Exception {
        TripleDESEngine des = new TripleDESEngine();
        Key key = des.createKeyFromSeed(des.generateKeyData(), false);
        AlgorithmParameterSpec iv = des.stringToAPS(des.generateIVData());

        String crypt = des.encrypt(key, iv, "4111-1111", 1);
        // This length follows from padding to whole 8-byte blocks and from the text form of the
        // ciphertext; a change to either changes it.
        assertEquals(32, crypt.length());
        assertEquals("4111-1111", des.decrypt(key, iv, crypt, 1, false));
        // Characters beyond ASCII must survive the round trip, padding included.
        assertEquals("Zo\u00eb M\u00fcller", des.decrypt(key, iv, des.encrypt(key, iv, "Zo\u00eb M\u00fcller", 1), 1, false));
    }
}
