/*
 * Runs forever, forcing the forensic and auditor logs to roll once a day at 23:59:59; main runs it
 * on the calling thread.
 */
package com.taldania.config.admin;

import com.taldania.forensic.logging.ForensicLogger;
import com.taldania.utils.AuditLogger;
import com.rsa.csd.utils.log.ForceableTimeBasedRollingAppender;
import com.rsa.csd.utils.log.LogUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

public class LogRoller implements Runnable {
  private static Logger logger = Logger.getLogger(LogRoller.class);
  private static long timeout = 0L;

  public static void main(String[] args) throws IOException {
    LogRoller roller = new LogRoller();
    roller.run();
  }

  public void run() {
    Calendar now = new GregorianCalendar();

    while (true) {
      // Sleep until 23:59:59 of the current day, then force the logs to roll
      Calendar midnight = new GregorianCalendar(now.get(Calendar.YEAR), now
          .get(Calendar.MONTH), now.get(Calendar.DATE), 23, 59, 59);
      // Milliseconds until 23:59:59 of the day held in now; for example, at 22:00:00 the wait is
      // 7,199,000 ms.
      long timeout = midnight.getTimeInMillis() - now.getTimeInMillis();

      try {
        Thread.sleep(timeout);

        // Only appenders of the forceable type are rolled, and each logger is checked separately.
        if (Logger.getLogger(ForensicLogger.class).getAppender("forensic") instanceof ForceableTimeBasedRollingAppender)
          LogUtils.forceRollLogs(Logger.getLogger(ForensicLogger.class),
              LogUtils.getHeaderLines());

        if (Logger.getLogger(AuditLogger.class).getAppender("auditor") instanceof ForceableTimeBasedRollingAppender)
          LogUtils
              .forceRollLogs(Logger.getLogger(AuditLogger.class), LogUtils
                  .getHeaderLines());

        // The one-minute pause moves now past midnight, so the next target is the following day's
        // 23:59:59 rather than the same instant again.
        Thread.sleep(1000 * 60);
        now = new GregorianCalendar();

      } catch (InterruptedException e) {
        // An interrupt ends the loop after it is logged.
        logger.error(e);
        return;
      }
    }
  }
}
