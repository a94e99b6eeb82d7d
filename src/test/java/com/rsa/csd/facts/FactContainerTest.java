/*
 * Exercises the fact tree keyed by dotted paths: adding and reading values, the errors for missing
 * or malformed paths, an inspector filling in user data, overlays layered over a session, and the
 * coded children used for logging. Each test builds its own FactContainer through the Fact
 * interface.
 */
package com.rsa.csd.facts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rsa.csd.api.event.attribute.account.Amount;
import com.rsa.csd.api.event.attribute.user.UserData;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.NotFoundException;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.forensic.inspectors.impl.UserDataInspector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class FactContainerTest {

    @Test
    public void pathsHoldValuesAndMarkers() throws Exception {
        Fact facts = new FactContainer();
        facts.add("user.ip.current.value.address", "10.1.2.3");
        // A null value still creates the path as a marker: containsFact is true while getValue
        // returns null.
        facts.add("device.created", null);

        assertEquals("10.1.2.3", facts.getValue("user.ip.current.value.address"));
        assertEquals("10.1.2.3", facts.getFact("user.ip.current.value.address").getValue());
        assertTrue(facts.containsFact("device.created"));
        assertNull(facts.getValue("device.created"));
        // Only added paths are facts. user.ip is just a prefix of one, so containsFact is false
        // and getFact returns null instead of throwing, unlike getValue in the next test.
        assertFalse(facts.containsFact("user.ip"));
        assertTrue(facts.exists("user.ip", 3));
        assertFalse(facts.exists("user.ip", 2));
        assertNull(facts.getFact("user.ip.previous"));
        // The boolean decides whether a missing path is created: false returns null, and true adds
        // a.b.
        assertNull(facts.getFactIfExist("a.b", false));
        assertTrue(facts.getFactIfExist("a.b", true) != null && facts.containsFact("a.b"));
    }

    @Test
    public void missingAndMalformedPathsThrow() throws Exception {
        Fact facts = new FactContainer();
        try {
            facts.getValue("user.id");
            fail("missing fact");
        } catch (NotFoundException expected) {
        }
        for (String bad : new String[] {null, "", ".user", "user.", "user..id"}) {
            try {
                facts.add(bad, "x");
                fail("malformed path " + bad);
            } catch (PathException expected) {
            }
        }
    }

    /** The user's data as the transaction's inspector puts it into the facts. */
    @Test
    public void userDataGivesTheCreditLimitAndTheCreditUsed() throws Exception {
        UserData user = new UserData();
        Amount limit = new Amount();
        limit.setAmount(500000);
        user.setTotalCreditLimit(limit);
        Amount used = new Amount();
        used.setAmount(120000);
        user.setTotalCreditsUsed(used);
        Fact facts = new FactContainer();
        assertTrue(new UserDataInspector().inspect(facts, user));
        // The amounts go in as 500000 and 120000 and come back as Long objects. assertEquals
        // compares objects here, so an Integer value would not be equal.
        assertEquals(500000L, facts.getValue("user.account.totalCreditLimit.amount"));
        assertEquals(120000L, facts.getValue("user.account.totalCreditUsed.amount"));
    }

    @Test
    public void overlayCommitAndRollback() throws Exception {
        Fact session = new FactContainer();
        session.add("user.id", "u1");
        // Writes to the overlay stay out of the session until commitOverlays. A later write to the
        // same overlay comes after the commit; rollbackOverlays drops it and closes the overlay,
        // so the next write throws AccessException.
        Fact trx = session.getOverlay();
        trx.add("engine.eventId", "e1");
        trx.add("user.id", "u2");

        assertEquals("u2", trx.getValue("user.id"));
        assertEquals("u1", session.getValue("user.id"));
        assertFalse(session.containsFact("engine.eventId"));

        session.commitOverlays();
        assertEquals("e1", session.getValue("engine.eventId"));
        assertEquals("u2", session.getValue("user.id"));

        trx.add("engine.feedbackType", "x");
        session.rollbackOverlays();
        assertFalse(session.containsFact("engine.feedbackType"));
        try {
            trx.add("engine.feedbackType", "y");
            fail("write to a rolled back overlay");
        } catch (AccessException expected) {
        }
    }

    @Test
    public void childrenCarryTheirLogCodes() throws Exception {
        Fact facts = new FactContainer();
        facts.add("user.id", "u1");
        facts.add("custom.value", Integer.valueOf(3));
        facts.add("user.legacyHistory", new Object());
        Map<String, Object> logged = new HashMap<String, Object>();
        // Each tuple's name carries a code: user.id is logged as UID and custom.value keeps its
        // path as its code. user.legacyHistory, a plain Object, is not among the children, which
        // leaves two entries.
        for (Iterator it = facts.getChildren("logging.session", 1); it.hasNext();) {
            Fact.FactTuple tuple = (Fact.FactTuple) it.next();
            logged.put(tuple.getName().getCode(), tuple.getValue());
        }
        assertEquals("u1", logged.get("UID"));
        assertEquals(Integer.valueOf(3), logged.get("custom.value"));
        assertEquals(2, logged.size());
    }
}
