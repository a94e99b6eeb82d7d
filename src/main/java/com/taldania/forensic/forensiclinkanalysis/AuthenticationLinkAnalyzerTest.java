/*
 * Checks the shared analyzer from LinkAnalyzerFactory against two small in-memory lists, covering
 * a hit, a miss, and both severity and recency lookups.
 */
package com.taldania.forensic.forensiclinkanalysis;

import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.TestCase;

public class AuthenticationLinkAnalyzerTest
        extends TestCase {

    protected void setUp()
            throws Exception {
        super.setUp();
    }

    protected void tearDown()
            throws Exception {
        super.tearDown();
    }

    public void testRiskLinkCheck() {
        ArrayList mine = new ArrayList();
        mine.add("email@mail.example;.8;9/5/05");
        mine.add("bmail@mail.example;.5;9/5/05");
        mine.add("cmail@mail.example;.4;9/5/05");
        mine.add("rmail@mail.example;.7;9/5/05");
        mine.add("fmail@mail.example;.2;9/5/05");

        ArrayList mine1 = new ArrayList();
        mine1.add("alpha;.8;9/5/05");
        mine1.add("bravo;.5;9/5/05");
        mine1.add("charlie;.4;9/5/05");
        mine1.add("delta;.7;9/5/05");
        mine1.add("echo;.2;9/5/05");

        // The keys here are the list names passed as the first argument to each check below.
        HashMap tmp = new HashMap();
        tmp.put("email", mine);
        tmp.put("names", mine1);

        // The factory hands out one shared instance, so these lists replace any that were
        // installed earlier.
        LinkAnalyzer ala = LinkAnalyzerFactory.getAnalyzer("analyze");
        ala.addLists(tmp);

        assertEquals(ala.riskLinkCheck("email", "cmail@mail.example"), .4d, .01d);
        assertEquals(ala.riskLinkCheck("names", "charlie"), .4d, .01d);
        // No record contains "golf", so findElement yields null and getSeverity falls back to 0.0;
        // the recency check below likewise returns null.
        assertEquals(ala.riskLinkCheck("names", "golf"), 0d, .01d);

        assertEquals(ala.recencyLinkCheck("names", "delta"), "9/5/05");
        assertEquals(ala.recencyLinkCheck("names", "golf"), null);

    }
}
