package com.taldania.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.example.Engine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The image-view token (an encrypted, checksummed SecureToken) and the roaming token, on the
 * started engine (key seeds in the database).
 */
public class SecureTokensTest {

    @BeforeClass
    public static void start() {
        Engine.start();
    }

    @AfterClass
    public static void stop() {
        Engine.stop();
    }

    /** A token is written encrypted with the current default key and read back from its string. */
    @Test
    public void viewImageTokenIsReadBackFromItsString() {
        long before = System.currentTimeMillis();
        // The flags come back as requireBinding true and checkSession false, as the assertions
        // below read them.
        String token = ViewImageToken.create("alice", true, false).getStringToken();
        assertTrue(token.startsWith(PassMarkSystemFactory.getInstance().getKeyMgr().getDefaultShortName()));
        assertFalse(token.contains("alice"));

        ViewImageToken read = ViewImageToken.create(token);
        assertEquals("alice", read.getUserName());
        assertTrue(read.getRequireBinding());
        assertFalse(read.getCheckSession());
        // The timestamp is taken in milliseconds at creation, so it falls inside this window.
        assertTrue(read.getTimestamp() >= before && read.getTimestamp() <= System.currentTimeMillis());
    }

    /** A changed token fails its decryption or checksum and reads as an empty token. */
    @Test
    public void alteredViewImageTokenReadsEmpty() {
        String token = ViewImageToken.create("alice", true, true).getStringToken();
        // a character in the middle of the ciphertext: all its bits are data (near the end, padding bits are not)
        int at = token.length() / 2;
        char middle = token.charAt(at);
        // Swapping between 'A' and 'B' always changes the character.
        String altered = token.substring(0, at) + (middle == 'A' ? 'B' : 'A') + token.substring(at + 1);

        ViewImageToken read = ViewImageToken.create(altered);
        // A bad token gives an empty token rather than an exception, so callers must check the
        // fields.
        assertNull(read.getUserName());
        assertFalse(read.getRequireBinding());
    }

    /** A roaming token is six digits, valid for an hour, and can be used once. */
    @Test
    public void roamingTokenIsUsedOnce() {
        Roaming roaming = new Roaming("alice", "email");
        assertTrue(roaming.getToken().matches("[0-9]{6}"));
        assertFalse(roaming.isExpired());

        // The first use returns the same instance and uses the token up; a second use finds
        // nothing.
        assertSame(roaming, Roaming.useToken(roaming.getToken()));
        assertNull(Roaming.useToken(roaming.getToken()));
    }
}
