/*
 * A timer task that runs the configured BillingUtility's execute on each firing, so setBiller must
 * be called before scheduling.
 */
package com.rsa.csd.utils.billing;

import com.taldania.utils.AlarmLogger;

import java.util.TimerTask;

import org.apache.log4j.Logger;

public class BillingTask extends TimerTask {

	BillingUtility biller = null;

	private static Logger logger = Logger.getLogger(BillingTask.class);

	public BillingTask() {
		super();
	}

	public void setBiller(BillingUtility biller) {
		this.biller = biller;
	}

	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		// Catching Throwable keeps a failure from reaching the Timer thread, which would otherwise
		// stop. A missing biller also ends here, as an alarm whose message is null.
		try {
			biller.execute();
		}
		catch (Throwable e) {
			writeAlarm("Problem executing billing utility because " + e.getMessage());
		}
	}

	private void writeAlarm(String msg) {
		AlarmLogger.alarmEvent(AlarmLogger.SYSTEM, msg);
		logger.error(msg);
	}
}
