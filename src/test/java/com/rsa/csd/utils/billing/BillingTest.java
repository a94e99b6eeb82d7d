/*
 * Runs each biller through a BillingTask and checks the lines it logs. The class setup starts the
 * engine and attaches an appender to the "billing" logger, which copies every rendered message
 * into a shared list. Each test runs a biller by name and searches that list by prefix. The
 * out-of-band check first creates a pending billing row inside an engine transaction and updates
 * it to success outside that transaction. Only then does it run the biller, so the row that gets
 * reported is the updated one.
 */
package com.rsa.csd.utils.billing;

import static org.junit.Assert.assertTrue;

import com.taldania.utils.Utils;
import com.rsa.csd.dao.api.value.BillingTransactionValue;
import com.rsa.csd.example.Engine;
import com.rsa.csd.mcf.billing.MCFBillingManager;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The billing schedule the host starts (BillingUtilityFactory with its two billers, each run
 * by a BillingTask): the users of each org, and the out-of-band billing rows of MCFBillingManager.
 */
public class BillingTest {

    /**
     * A copy-on-write list lets reported iterate while the appender keeps adding, without a
     * ConcurrentModificationException.
     */
    private static final List<String> REPORT = new CopyOnWriteArrayList<String>();

    private static final AppenderSkeleton CAPTURE = new AppenderSkeleton() {
        protected void append(LoggingEvent event) {
            REPORT.add(event.getRenderedMessage());
        }

        public void close() {
        }

        public boolean requiresLayout() {
            return false;
        }
    };

    @BeforeClass
    public static void start() {
        Engine.start();
        // The appender is attached after the engine has started, and stop removes it before the
        // engine stops.
        Logger.getLogger("billing").addAppender(CAPTURE);
    }

    @AfterClass
    public static void stop() {
        Logger.getLogger("billing").removeAppender(CAPTURE);
        Engine.stop();
    }

    /**
     * Each call builds a fresh task, sets the biller that the factory returns for the name, and
     * runs it on the calling thread.
     */
    private static void run(String biller) {
        BillingTask task = new BillingTask();
        task.setBiller(BillingUtilityFactory.getInstance(biller));
        task.run();
    }

    private static boolean reported(String line) {
        for (String reported : REPORT) {
            // Only the prefix is compared, so the trailing fields, such as the enrolled-user
            // count, may vary. For example, "...EnrolledUsers=3" matches.
            if (reported.startsWith(line)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bothBillersReport() throws Exception {
        assertTrue(BillingUtilityFactory.isInitialized());

        run("billingClass");
        assertTrue(REPORT.toString(), reported("CustomerName=Acme::Version=1::Org_Name=Org1::EnrolledUsers="));

        // The type is unique per run, so the row created here can't be confused with rows from
        // earlier runs in the same database.
        final String type = "BILLTEST" + System.nanoTime();
        Engine.inTransaction(new Callable<Object>() {
            public Object call() {
                new MCFBillingManager().createBillingTransaction(new BillingTransactionValue(Utils.genID(), type,
                        new Date(), new Date(), "CHALLENGE", type, null, "", "PENDING", "Status.PENDING", "", "Group1",
                        "Org1"));
                return null;
            }
        });
        // the update runs in a transaction of its own, as from a plug-in's thread
        new MCFBillingManager().updateBillingTransaction(type, "SUCCESS", "Status.SUCCESS", "");
        run("oobBillingClass");
        assertTrue(REPORT.toString(), reported("CustomerName=Acme::Org1::Group1::" + type + "::SUCCESS::1"));
    }
}
