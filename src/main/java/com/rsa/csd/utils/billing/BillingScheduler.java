package com.rsa.csd.utils.billing;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.apache.log4j.Logger;

/**
 * Runs the billing schedule: for each BillingSchedule, the biller that BillingUtilityFactory made
 * under the schedule's type ("billingClass" or "oobBillingClass") runs in a BillingTask every day
 * at the schedule's start time (HHMM, local time), or, for a test schedule, every testPeriod
 * milliseconds. Start it (init-method start) after BillingUtilityFactory.initBiller; stop cancels
 * the timer.
 */
public class BillingScheduler {

	private static final Logger logger = Logger.getLogger(BillingScheduler.class);

	private static final long DAY = 24L * 60 * 60 * 1000;

	private List schedules;

	private Timer timer;

	public void setSchedules(List schedules) {
		this.schedules = schedules;
	}

	public void start() {
		// In this case no timer is created and stop does nothing.
		if (!BillingUtilityFactory.isInitialized()) {
			logger.error("The billing utilities are not initialized; no billing is scheduled.");
			return;
		}
		// The daemon thread does not keep the JVM alive. All schedules share this one thread, so a
		// long billing run delays the others.
		timer = new Timer("BillingTimer", true);
		for (Iterator it = schedules.iterator(); it.hasNext();) {
			BillingSchedule schedule = (BillingSchedule) it.next();
			BillingUtility biller = BillingUtilityFactory.getInstance(schedule.getType());
			if (biller == null) {
				logger.error("No billing utility of type " + schedule.getType() + "; it is not scheduled.");
				continue;
			}
			BillingTask task = new BillingTask();
			task.setBiller(biller);
			if (schedule.isTest()) {
				// Fixed delay: the first run is one testPeriod after start, and each later run is
				// one testPeriod after the previous one ends.
				timer.schedule(task, schedule.getTestPeriod(), schedule.getTestPeriod());
			} else {
				Date first = nextStart(schedule.getStartTime());
				// Fixed rate keeps runs on the clock time after a late run. Runs are exactly 24
				// hours apart, so across a daylight saving change they move an hour in local time.
				timer.scheduleAtFixedRate(task, first, DAY);
				logger.info("Billing " + schedule.getType() + " runs daily from " + first);
			}
		}
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * @return the next time of day HHMM from now on
	 */
	private static Date nextStart(int startTime) {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, startTime / 100);
		next.set(Calendar.MINUTE, startTime % 100);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// A start time equal to the current minute has already passed, so the first run is
		// tomorrow. With startTime 930, it is 09:30.
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return next.getTime();
	}
}
