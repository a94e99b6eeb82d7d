package com.rsa.csd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The value rules of the API types that sessions, credential managers and DAOs rely on.
 */
public class ApiValuesTest {

    /**
     * A key read from the DB with no org must match the key a credential manager builds with
     * new OrgName(null) (the "userkeys don't match" check); other users or orgs must not.
     */
    @Test
    public void userKeysWithoutOrgAreEqualInEveryForm() {
        UserKey noOrg = new UserKey(new UserName("alice"));
        UserKey nullName = new UserKey(new UserName("alice"), new OrgName(null));
        UserKey emptyName = new UserKey(new UserName("alice"), new OrgName(""));
        assertEquals(noOrg, nullName);
        assertEquals(nullName, emptyName);
        assertEquals(noOrg.hashCode(), nullName.hashCode());
        assertFalse(noOrg.equals(new UserKey(new UserName("alice"), new OrgName("bank"))));
        assertFalse(new UserKey(new UserName("alice"), new OrgName("bank"))
                .equals(new UserKey(new UserName("bob"), new OrgName("bank"))));
    }

    /**
     * The string form ("name@org", as the user.id fact is written) reads back to the same key,
     * also for user names that hold '@'.
     */
    @Test
    public void userKeyStringFormReadsBack() {
        UserKey key = new UserKey(new UserName("jo@mail.example"), new OrgName("bank"));
        assertEquals(key, new UserKey(key.toString()));
        assertEquals("bank", new UserKey(key.toString()).getOrgName().toString());
        assertEquals("alice", new UserKey(new UserName("alice")).toString());
        assertEquals(new UserKey(new UserName("alice")), new UserKey("alice"));
    }

    /**
     * Scores are compared by value (stored risk against MAX_SCORE) and ordered by value (match
     * score against the acceptable score).
     */
    @Test
    public void scoresCompareAndOrderByValue() {
        assertEquals(RSAScore.MAX_SCORE, new RSAScore(RSAScore.MAX_SCORE.getScore()));
        assertFalse(RSAScore.MIN_SCORE.equals(RSAScore.NO_SCORE));
        assertTrue(new RSAScore(80).compareTo(new RSAScore(80)) >= 0);
        assertTrue(new RSAScore(79).compareTo(new RSAScore(80)) < 0);
        List<RSAScore> scores = new ArrayList<RSAScore>(Arrays.asList(
                RSAScore.MAX_SCORE, RSAScore.NO_SCORE, new RSAScore(50), RSAScore.MIN_SCORE));
        Collections.sort(scores);
        assertEquals(Arrays.asList(RSAScore.NO_SCORE, RSAScore.MIN_SCORE, new RSAScore(50), RSAScore.MAX_SCORE),
                scores);
    }

    /**
     * Each user type is stored as its own symbol and read back as the same instance (callers
     * compare with ==); an empty column gives no type.
     */
    @Test
    public void userTypeSymbolsReadBackToTheSameInstance() {
        UserType[] types = { UserType.PERSISTENT, UserType.NONPERSISTENT, UserType.BAIT };
        for (int i = 0; i < types.length; i++) {
            assertSame(types[i], UserType.fromSymbol(types[i].toSymbol()));
        }
        assertFalse(UserType.PERSISTENT.toSymbol().equals(UserType.BAIT.toSymbol()));
        assertNull(UserType.fromSymbol(""));
    }
}
