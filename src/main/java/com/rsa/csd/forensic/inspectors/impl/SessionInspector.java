/*
 * Copies the session identifier of a PassMarkSession onto the given fact node under the key "id".
 * Any other data object is ignored. A PathException or AccessException from the add is logged with
 * its stack trace and raised as a PASSMARK alarm rather than thrown.
 */
package com.rsa.csd.forensic.inspectors.impl;

import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.PassMarkSession;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.forensic.inspectors.FactInspector;

import org.apache.log4j.Logger;

public class SessionInspector implements FactInspector {

    private static Logger logger = Logger.getLogger(SessionInspector.class);
    
    @Override
    public boolean inspect(Fact sessionFact, Object data) {
        
        // A null data object fails this check, so nothing is added and no alarm is raised.
        if (data instanceof PassMarkSession) {
            PassMarkSession session = (PassMarkSession) data;
            try {
                sessionFact.add("id", session.getID());
            } catch (PathException e) {
                String msg = "SessionInspector.inspector(" + session.toString() + ") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
            } catch (AccessException e) {
                String msg = "SessionInspector.inspector(" + session.toString() + ") encountered with exception:" + e.getMessage();
                logger.error(msg, e);
                AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
            }
        }

        // Always returns true, even when adding the fact failed.
        return true;
    }

}
