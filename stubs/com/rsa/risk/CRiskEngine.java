/*
 * Stand-in for the closed risk engine (another product's module, which cannot be had). A plain
 * engine: it keeps, per organisation and user, the events of the configured time frame and the
 * feedback on them, and scores a new event by the user's smoothed share of events that failed
 * authentication or were flagged: engine.riskScore = 1000 * (bad + 1) / (events + 10), so a
 * user without history scores 100. Profiles live in memory, at most CreConfig.cacheCapacity.
 */
package com.rsa.risk;

import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.facts.Fact;
import com.rsa.risk.config.operational.CreConfig;
import com.rsa.risk.config.operational.CreConfigMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The risk engine as an analyzer: analyze and update score, commit records the event or the
 * feedback that notify prepared.
 */
public class CRiskEngine implements Analyzer {

    private static final Logger logger = Logger.getLogger(CRiskEngine.class);

    private static final String RISK_SCORE = "engine.riskScore";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** org/user -> profile, least recently used first */
    private static final Map<String, List<Outcome>> profiles = new LinkedHashMap<String, List<Outcome>>(16, 0.75f, true);
    /** event id -> org/user, for feedback */
    private static final Map<String, String> eventOwners = new LinkedHashMap<String, String>(16, 0.75f, true);

    private boolean waitForPriors;
    private boolean asyncEnabled;

    /** One scored event of a user. */
    private static final class Outcome {
        final String eventId;
        final long time;
        boolean bad;

        Outcome(String eventId, long time) {
            this.eventId = eventId;
            this.time = time;
        }
    }

    /** What analyze or update worked out, applied by commit. */
    private static final class EventState {
        final String profileKey;
        final String eventId;
        final long time;

        EventState(String profileKey, String eventId, long time) {
            this.profileKey = profileKey;
            this.eventId = eventId;
            this.time = time;
        }
    }

    /** What notify worked out, applied by commit. */
    private static final class FeedbackState {
        final String eventId;
        final boolean bad;

        FeedbackState(String eventId, boolean bad) {
            this.eventId = eventId;
            this.bad = bad;
        }
    }

    public void systemInit() {
        refreshCachedOfflineData(null);
    }

    public Object analyze(Fact factMap) {
        String profileKey = profileKey(factMap);
        if (profileKey == null) {
            logger.warn("No engine.entityId among the facts; the event is not scored");
            return null;
        }
        int score = score(profileKey);
        try {
            factMap.add(RISK_SCORE, Integer.valueOf(score));
        } catch (Exception e) {
            logger.error("Unable to add " + RISK_SCORE, e);
        }
        Object eventId = value(factMap, "engine.eventId");
        Object time = value(factMap, "engine.eventTimestamp");
        return new EventState(profileKey, eventId == null ? null : eventId.toString(),
                time instanceof Date ? ((Date) time).getTime() : System.currentTimeMillis());
    }

    public Object update(Fact factMap, Object riskState) {
        return analyze(factMap);
    }

    public void commit(Fact factMap, Object riskState) {
        synchronized (profiles) {
            if (riskState instanceof EventState) {
                EventState event = (EventState) riskState;
                List<Outcome> outcomes = profiles.get(event.profileKey);
                if (outcomes == null) {
                    outcomes = new ArrayList<Outcome>();
                    profiles.put(event.profileKey, outcomes);
                }
                outcomes.add(new Outcome(event.eventId, event.time));
                if (event.eventId != null) {
                    eventOwners.put(event.eventId, event.profileKey);
                }
                trim(CreConfigMgr.get().getCacheCapacity());
            } else if (riskState instanceof FeedbackState) {
                FeedbackState feedback = (FeedbackState) riskState;
                List<Outcome> outcomes = profiles.get(eventOwners.get(feedback.eventId));
                if (outcomes == null) {
                    logger.debug("Feedback for an event the engine does not hold: " + feedback.eventId);
                    return;
                }
                for (Outcome outcome : outcomes) {
                    if (feedback.eventId.equals(outcome.eventId)) {
                        outcome.bad = outcome.bad || feedback.bad;
                    }
                }
            }
        }
    }

    /**
     * Reads the feedback (a failed authentication, or a flagged event) for the event named by
     * engine.eventId; commit applies it.
     */
    public Object notify(Analyzer.NotifyInfo notifyInfo) {
        Fact facts = notifyInfo.getNotificationFacts();
        Object eventId = facts == null ? null : value(facts, "engine.eventId");
        if (eventId == null) {
            return null;
        }
        Object successful = value(facts, "transaction.current.event.current.auth.isSuccessful");
        Object flagged = value(facts, "transaction.current.event.current.notification.flagged");
        boolean bad = Boolean.FALSE.equals(successful) || Boolean.TRUE.equals(flagged);
        return new FeedbackState(eventId.toString(), bad);
    }

    /**
     * Drops the events older than the configured time frame, for one organisation or (null) for
     * all.
     */
    public void refreshCachedOfflineData(String customerId) {
        long oldest = System.currentTimeMillis() - CreConfigMgr.get().getBayesianTimeframeInDays() * DAY_MILLIS;
        synchronized (profiles) {
            for (Iterator<Map.Entry<String, List<Outcome>>> i = profiles.entrySet().iterator(); i.hasNext();) {
                Map.Entry<String, List<Outcome>> profile = i.next();
                if (customerId != null && !profile.getKey().startsWith(customerId + "/")) {
                    continue;
                }
                for (Iterator<Outcome> o = profile.getValue().iterator(); o.hasNext();) {
                    Outcome outcome = o.next();
                    if (outcome.time < oldest) {
                        o.remove();
                        eventOwners.remove(outcome.eventId);
                    }
                }
                if (profile.getValue().isEmpty()) {
                    i.remove();
                }
            }
        }
    }

    public boolean isWaitForPriors() {
        return waitForPriors;
    }

    public void setWaitForPriors(boolean waitForPriors) {
        this.waitForPriors = waitForPriors;
    }

    public boolean isAsyncEnabled() {
        return asyncEnabled;
    }

    public void setAsyncEnabled(boolean asyncEnabled) {
        this.asyncEnabled = asyncEnabled;
    }

    private static int score(String profileKey) {
        CreConfig config = CreConfigMgr.get();
        long oldest = System.currentTimeMillis() - config.getBayesianTimeframeInDays() * DAY_MILLIS;
        int events = 0;
        int bad = 0;
        synchronized (profiles) {
            List<Outcome> outcomes = profiles.get(profileKey);
            if (outcomes != null) {
                for (Outcome outcome : outcomes) {
                    if (outcome.time >= oldest) {
                        events++;
                        bad += outcome.bad ? 1 : 0;
                    }
                }
            }
        }
        return Math.min(1000, 1000 * (bad + 1) / (events + 10));
    }

    /** Keeps at most capacity profiles, dropping the least recently used. */
    private static void trim(int capacity) {
        for (Iterator<Map.Entry<String, List<Outcome>>> i = profiles.entrySet().iterator(); profiles.size() > capacity
                && i.hasNext();) {
            for (Outcome outcome : i.next().getValue()) {
                eventOwners.remove(outcome.eventId);
            }
            i.remove();
        }
    }

    private static String profileKey(Fact facts) {
        Object entity = value(facts, "engine.entityId");
        return entity == null ? null : value(facts, "engine.orgId") + "/" + entity;
    }

    private static Object value(Fact facts, String path) {
        try {
            return facts.containsFact(path) ? facts.getValue(path) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
