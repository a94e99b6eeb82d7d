/*
 * Checks three background jobs of a started engine: the scheduled data-file version checks, the
 * EFN cache loader and the notification clean-up timer. Class setup inserts an EFN row and its
 * metadata before Engine.start so they exist when the host starts the loader. It keeps the
 * returned Spring context so that its scheduled tasks can be run directly. Teardown stops the
 * engine, then deletes those rows. The file test watches alarm log output through a temporary
 * log4j appender, and the clean-up test reaches the notification manager's private Timer by
 * reflection to run a clean-up at once.
 */
package com.rsa.csd.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldania.efn.EfnProviderFactory;
import com.taldania.forensic.efn.EfnProviderImpl;
import com.taldania.notification.NotificationManager;
import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ExternalDataProvidersConfigService;
import com.rsa.csd.example.Engine;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.scheduling.config.IntervalTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.MethodInvokingRunnable;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

/**
 * The monitors and schedulers as the engine starts them: the data-file version monitors and
 * the EFN cache thread of the host context, the notification clean-up timer of the config tree.
 */
public class MonitorsTest {

    /**
     * Type and value the EFN look-up is queried by; the nanoTime suffix keeps each run's value
     * distinct.
     */
    private static final String EFN_TYPE = "iban_payee";
    private static final String EFN_VALUE = "efn-test-" + System.nanoTime();
    /** Far above what the metadata sequence gives, so this run's metadata is the latest of its type. */
    private static final int EFN_META_ID = 2000000000 + (int) (System.nanoTime() % 100000000);
    /**
     * The same number serves as id and local version, so the version the cache reports can be
     * compared with it: a nanoTime remainder of 56789012 gives 2056789012 for both, and the
     * largest, 2099999999, is still below Integer.MAX_VALUE.
     */
    private static final int EFN_VERSION = EFN_META_ID;

    /**
     * The Spring context returned by Engine.start; runScheduledChecks reads its scheduling beans.
     */
    private static ClassPathXmlApplicationContext host;

    @BeforeClass
    public static void start() throws Exception {
        // EFN rows as the EFN agent leaves them, before the host starts the cache thread
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Expires one day (86400000 ms) after now, so the row is live for the run; the risk score
        // 77 is what efnThreadLoadsTheCache expects back.
        Engine.execute("INSERT INTO EFN (DATA_TYPE, DATA_VALUE, LOCAL_VERSION, CREATION_DATE, EXPIRY_DATE,"
                + " LOCAL_UPDATE_DATE, RISK_SCORE) VALUES (?, ?, ?, ?, ?, ?, 77)", EFN_TYPE, EFN_VALUE, EFN_VERSION,
                now, new Timestamp(now.getTime() + 86400000L), now);
        // Status 'S' with one row pushed and one pulled, for version EFN_VERSION of the same type.
        Engine.execute("INSERT INTO EFN_LOCAL_METADATA (ID, LOCAL_VERSION, UPDATE_STATUS, PUSHED_ROWS_NUMBER,"
                + " PULLED_ROWS_NUMBER, LOCAL_UPDATE_DATE, DATA_TYPE) VALUES (?, ?, 'S', 1, 1, ?, ?)",
                EFN_META_ID, EFN_VERSION, now, EFN_TYPE);
        host = Engine.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stopped before the rows are deleted, so the loader is no longer running when they go.
        Engine.stop();
        Engine.execute("DELETE FROM EFN WHERE DATA_TYPE = ? AND LOCAL_VERSION = ?", EFN_TYPE, EFN_VERSION);
        Engine.execute("DELETE FROM EFN_LOCAL_METADATA WHERE ID = ?", EFN_META_ID);
    }

    /** The host's scheduled checks report a staged data file newer than the active one. */
    @Test
    public void scheduledChecksReportANewerStagedFile() throws Exception {
        // Staging directory named by the external data providers config; mkdirs below creates it
        // if missing.
        File staging = new File(GenConfigServiceFactory.createSVCHandler(ExternalDataProvidersConfigService.class)
                .getStagingDirName());
        File geoIpFile = new File(staging, "geoip_2.dat");
        // Named from MobileFileVersionMonitor's file name with the same _2 suffix as the geoip
        // file.
        File mobileFile = new File(staging, MobileFileVersionMonitor.mobileFileName + "_2.dat");
        // Collects each rendered alarm message, one per line; no layout is needed because only the
        // raw message is kept.
        final StringBuffer alarms = new StringBuffer();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                alarms.append(event.getRenderedMessage()).append('\n');
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        AlarmLogger.getLogger().addAppender(appender);
        try {
            staging.mkdirs();
            // createNewFile returns false if a file of that name already exists, which fails the
            // test at this point.
            assertTrue(geoIpFile.createNewFile());
            runScheduledChecks();
            assertTrue(alarms.toString(), alarms.toString().contains("alertType = geoip_data_file_update;"));
            assertTrue(alarms.toString().contains("hostId = localhost;"));
            // Only the geoip file is staged so far, so no mobile alert may appear yet.
            assertFalse(alarms.toString().contains("mobile_data_file_update"));

            assertTrue(mobileFile.createNewFile());
            runScheduledChecks();
            // alarms is cumulative, so this only checks that the mobile alert was added.
            assertTrue(alarms.toString().contains("alertType = mobile_data_file_update;"));
        } finally {
            // The appender is removed and the files deleted even on failure, so later tests and
            // runs start without them.
            AlarmLogger.getLogger().removeAppender(appender);
            geoIpFile.delete();
            mobileFile.delete();
        }
    }

    /** Runs the data-file version checks of the host's schedule now, as its scheduler does each interval. */
    private static void runScheduledChecks() {
        // Each ScheduledTaskRegistrar bean of the host context is scanned.
        for (ScheduledTaskRegistrar schedule : host.getBeansOfType(ScheduledTaskRegistrar.class).values()) {
            for (IntervalTask task : schedule.getFixedDelayTaskList()) {
                // Each fixed-delay runnable is cast to ScheduledMethodRunnable; only those whose
                // target is a MethodInvokingRunnable run, here on the calling thread.
                if (((ScheduledMethodRunnable) task.getRunnable()).getTarget() instanceof MethodInvokingRunnable) {
                    task.getRunnable().run();
                }
            }
        }
    }

    /** The EFN thread loads the latest version of each type into the cache that answers look-ups. */
    @Test
    public void efnThreadLoadsTheCache() throws Exception {
        EfnProviderImpl provider = (EfnProviderImpl) EfnProviderFactory.getInstance();
        // Waits up to 15 s, checking every 100 ms, for the loader to mark the provider ready.
        long deadline = System.currentTimeMillis() + 15000;
        while (!provider.isProviderReady() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(provider.isProviderReady());
        // Setup's metadata id is above the others of its type, so its version is the one reported
        // as current.
        assertEquals(EFN_VERSION, provider.getCurrentVersion(EFN_TYPE));
        assertEquals(77, provider.getEfnElement(EFN_TYPE, EFN_VALUE).getRiskScore());
    }

    /**
     * The config tree's notificationManager schedules its clean-up on start; run now (instead of
     * in 10 minutes), it removes the expired notifications and schedules the next clean-up.
     */
    @Test
    public void notificationCleanUpTimerRemovesExpiredNotifications() throws Exception {
        NotificationManager manager = (NotificationManager) PassMarkSystemFactory.getInstance()
                .getConfigLookupManager().getConfigLookup().lookupObject("notificationManager", null);
        // The timer field is private, so it is read by reflection.
        Field timerField = NotificationManager.class.getDeclaredField("timer");
        timerField.setAccessible(true);
        Timer timer = (Timer) timerField.get(manager);
        List<TimerTask> cleanUps = cleanUpTasks(timer);
        // At least one clean-up must already be queued from start-up.
        assertFalse(cleanUps.isEmpty());

        String id = "cleanup-test-" + System.nanoTime();
        // The expiration lies one day in the past, so the row is already expired when the clean-up
        // runs.
        Engine.execute("INSERT INTO NOTIFICATION (ID, STATUS, REASON_CODE, USER_ID, EXPIRATION) VALUES (?, 0, 0, 0, ?)", id,
                new Timestamp(System.currentTimeMillis() - 86400000L));
        // Run directly on this thread instead of waiting for the timer.
        cleanUps.get(0).run();
        assertFalse(exists("SELECT 1 FROM NOTIFICATION WHERE ID = ?", id));
        // Running the task queues one more clean-up while the original stays in the queue, so the
        // count grows by one.
        assertEquals(cleanUps.size() + 1, cleanUpTasks(timer).size());
    }

    /** The clean-up tasks waiting in the timer's queue (java.util.Timer keeps them private). */
    private static List<TimerTask> cleanUpTasks(Timer timer) throws Exception {
        // Timer holds a private TaskQueue in its queue field, and that object's own private queue
        // field is the task array.
        Field queueField = Timer.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(timer);
        Field tasksField = queue.getClass().getDeclaredField("queue");
        tasksField.setAccessible(true);
        List<TimerTask> cleanUps = new ArrayList<TimerTask>();
        // The timer thread locks this same queue object, so the array is read under that lock.
        synchronized (queue) {
            // The array has unused null slots, which are skipped; tasks are picked out by a class
            // name ending in NotificationManager$Cleanup.
            for (Object task : (Object[]) tasksField.get(queue)) {
                if (task != null && task.getClass().getName().endsWith("NotificationManager$Cleanup")) {
                    cleanUps.add((TimerTask) task);
                }
            }
        }
        return cleanUps;
    }

    private static boolean exists(String sql, Object value) throws Exception {
        // Closed in finally whatever the query does; the result is true when at least one row
        // matches.
        Connection connection = Engine.connect();
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            statement.setObject(1, value);
            ResultSet rows = statement.executeQuery();
            return rows.next();
        } finally {
            connection.close();
        }
    }
}
