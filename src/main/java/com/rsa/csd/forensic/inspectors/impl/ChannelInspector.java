/*
 * Copies the channel indicator type of a ChannelIndicator into the fact. It also copies the
 * client-defined channel indicator when Utils.isNotNull accepts it. Any other data is ignored.
 * Path and access errors are logged and raised as an alarm, and the method returns true in every
 * case.
 */
package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.event.attribute.transaction.ChannelIndicator;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.forensic.inspectors.FactInspector;
import com.taldania.utils.Utils;

import org.apache.log4j.Logger;

public class ChannelInspector implements FactInspector 
{
	private static Logger logger = Logger.getLogger(SessionInspector.class);
	
	public boolean inspect(Fact channelFact, Object data) {
		if (data instanceof ChannelIndicator) {
			ChannelIndicator channel = (ChannelIndicator) data;
			try {
				channelFact.add("transaction.current.event.current.channelIndicatorType", channel.getChannelIndicatorType());
				// Without a client-defined indicator, only the type fact is added.
				if (Utils.isNotNull(channel.getClientDefinedChannelIndicator())) {
					channelFact.add("transaction.current.event.current.clientDefinedChannelIndicator", channel.getClientDefinedChannelIndicator());
				}
			} catch (PathException e) {
				// If the second add fails, the type fact added just before it stays in place.
				String msg = "ChannelInspector.inspector(" + channel.toString() + ") encountered with exception:"
						+ e.getMessage();
				logger.error(msg, e);
				AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
			} catch (AccessException e) {
				String msg = "ChannelInspector.inspector(" + channel.toString() + ") encountered with exception:"
						+ e.getMessage();
				logger.error(msg, e);
				AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
			}
		}
		// True is returned even when data was not a ChannelIndicator or an add failed.
		return true;
	}	
}
