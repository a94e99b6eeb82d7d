/*
 * Stand-in for the closed risk engine (another product's module, which cannot be had). A plain
 * engine: it keeps, per organisation and user, the events of the configured time frame and the
 * feedback on them, and scores a new event by the user's smoothed share of bad events:
 * engine.riskScore = 1000 * (bad + 1) / (events + 10), so a user without history scores 100.
 * An event turns bad on a failed step-up authentication or a flag (feedback naming the event or
 * its transaction), and a case resolution (CASE_MANAGEMENT_NOTIFY) marks the user's events of the
 * case's time frame bad (CONFIRMED_FRAUD, SUSPECTED_FRAUD) or not (any other resolution) and
 * gives them back as the affected events. Profiles live in memory, at most
 * CreConfig.cacheCapacity.
 */
package com.rsa.risk;

import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.facts.FactContainer;
import com.rsa.risk.config.operational.CreConfig;
import com.rsa.risk.config.operational.CreConfigMgr;

import java.util.ArrayList;
import java.util.Arrays;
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
    private static final String CASE_RESULT = "CM_RESULT";
    private static final List<String> FRAUD_RESOLUTIONS = Arrays.asList("CONFIRMED_FRAUD", "SUSPECTED_FRAUD");
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** org/user -> profile, least recently used first */
    private static final Map<String, List<Outcome>> profiles = new LinkedHashMap<String, List<Outcome>>(16, 0.75f, true);
    /** event or transaction id -> org/user, for feedback */
    private static final Map<String, String> eventOwners = new LinkedHashMap<String, String>(16, 0.75f, true);

    private boolean waitForPriors;
    private boolean asyncEnabled;

    /** One scored event of a user. */
    private static final class Outcome {
        final String eventId;
        final String transactionId;
        final long time;
        final int score;
        boolean bad;

        Outcome(EventState event) {
            this.eventId = event.eventId;
            this.transactionId = event.transactionId;
            this.time = event.time;
            this.score = event.score;
        }

        boolean isNamed(String id) {
            return id.equals(eventId) || id.equals(transactionId);
        }
    }

    /** What analyze or update worked out, applied by commit. */
    private static final class EventState {
        final String profileKey;
        final String eventId;
        final String transactionId;
        final long time;
        final int score;

        EventState(String profileKey, String eventId, String transactionId, long time, int score) {
            this.profileKey = profileKey;
            this.eventId = eventId;
            this.transactionId = transactionId;
            this.time = time;
            this.score = score;
        }
    }

    /**
     * What notify worked out, applied by commit: the events named (by their own or their
     * transaction's id) turn bad, or, for a case resolution, become as bad as the resolution says.
     */
    private static final class FeedbackState {
        final String profileKey;
        final List<String> ids;
        final boolean bad;
        final boolean resolution;

        FeedbackState(String profileKey, List<String> ids, boolean bad, boolean resolution) {
            this.profileKey = profileKey;
            this.ids = ids;
            this.bad = bad;
            this.resolution = resolution;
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
        Object transactionId = value(factMap, "transaction.current.id");
        Object time = value(factMap, "engine.eventTimestamp");
        return new EventState(profileKey, eventId == null ? null : eventId.toString(),
                transactionId == null ? null : transactionId.toString(),
                time instanceof Date ? ((Date) time).getTime() : System.currentTimeMillis(), score);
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
                outcomes.add(new Outcome(event));
                if (event.eventId != null) {
                    eventOwners.put(event.eventId, event.profileKey);
                }
                if (event.transactionId != null) {
                    eventOwners.put(event.transactionId, event.profileKey);
                }
                trim(CreConfigMgr.get().getCacheCapacity());
            } else if (riskState instanceof FeedbackState) {
                FeedbackState feedback = (FeedbackState) riskState;
                List<Outcome> outcomes = profiles.get(feedback.profileKey);
                if (outcomes == null) {
                    logger.debug("Feedback for events the engine does not hold: " + feedback.ids);
                    return;
                }
                for (Outcome outcome : outcomes) {
                    for (String id : feedback.ids) {
                        if (outcome.isNamed(id)) {
                            outcome.bad = feedback.resolution ? feedback.bad : outcome.bad || feedback.bad;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the feedback for the event named by engine.eventId (its own id or its transaction's):
     * a failed authentication or a flag make it bad. A case resolution (engine.feedbackType
     * CM_RESULT) covers the user's events between fraud.startDate and fraud.endDate (either may be
     * missing), handed back as the affected events. Commit applies the feedback.
     */
    public Object notify(Analyzer.NotifyInfo notifyInfo) {
        Fact facts = notifyInfo.getNotificationFacts();
        if (facts == null) {
            return null;
        }
        if (CASE_RESULT.equals(value(facts, "engine.feedbackType"))) {
            return caseResolution(facts, notifyInfo);
        }
        Object eventId = value(facts, "engine.eventId");
        if (eventId == null) {
            return null;
        }
        Object successful = value(facts, "transaction.current.event.current.auth.isSuccessful");
        Object flagged = value(facts, "transaction.current.event.current.notification.flagged");
        boolean bad = Boolean.FALSE.equals(successful) || Boolean.TRUE.equals(flagged);
        String profileKey;
        synchronized (profiles) {
            profileKey = eventOwners.get(eventId.toString());
        }
        return new FeedbackState(profileKey == null ? profileKey(facts) : profileKey,
                Arrays.asList(eventId.toString()), bad, false);
    }

    /**
     * The events of the case's user and time frame, with the resolution applied to each.
     */
    private Object caseResolution(Fact facts, Analyzer.NotifyInfo notifyInfo) {
        String profileKey = profileKey(facts);
        if (profileKey == null) {
            return null;
        }
        Object resolution = value(facts, "transaction.current.event.current.fraud.case.close.resolution");
        boolean bad = FRAUD_RESOLUTIONS.contains(resolution);
        Object start = value(facts, "transaction.current.event.current.fraud.startDate");
        Object end = value(facts, "transaction.current.event.current.fraud.endDate");
        List<String> ids = new ArrayList<String>();
        List<Fact> affected = new ArrayList<Fact>();
        synchronized (profiles) {
            List<Outcome> outcomes = profiles.get(profileKey);
            for (int i = 0; outcomes != null && i < outcomes.size(); i++) {
                Outcome outcome = outcomes.get(i);
                if (outcome.eventId == null || (start instanceof Date && outcome.time < ((Date) start).getTime())
                        || (end instanceof Date && outcome.time > ((Date) end).getTime())) {
                    continue;
                }
                ids.add(outcome.eventId);
                FactContainer event = new FactContainer();
                try {
                    event.add("engine.eventId", outcome.eventId);
                    if (outcome.transactionId != null) {
                        event.add("transaction.current.id", outcome.transactionId);
                    }
                    event.add("engine.entityId", value(facts, "engine.entityId"));
                    event.add("engine.orgId", value(facts, "engine.orgId"));
                    event.add(RISK_SCORE, Integer.valueOf(outcome.score));
                    event.add("engine.eventTimestamp", new Date(outcome.time));
                    if (resolution != null) {
                        event.add("transaction.current.event.current.fraud.case.close.resolution", resolution);
                    }
                } catch (Exception e) {
                    logger.error("Unable to describe the event " + outcome.eventId + " affected by a case", e);
                }
                affected.add(event);
            }
        }
        notifyInfo.setAffectedEventsFacts(affected.toArray(new Fact[affected.size()]));
        return new FeedbackState(profileKey, ids, bad, true);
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
                        forget(outcome);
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
                forget(outcome);
            }
            i.remove();
        }
    }

    private static void forget(Outcome outcome) {
        eventOwners.remove(outcome.eventId);
        eventOwners.remove(outcome.transactionId);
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
