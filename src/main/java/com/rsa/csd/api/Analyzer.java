package com.rsa.csd.api;

import com.rsa.csd.api.facts.Fact;

/**
 * A risk analyzer run by a transaction for each event: analyze, then update with the policy
 * result known, then commit. Notifications (such as the outcome of a step-up authentication or a
 * case) go to {@link #notify(NotifyInfo)}.
 */
public interface Analyzer {

    /**
     * What a notification carries: the facts of the notifying event and, filled in by the
     * analyzer, the facts of the stored events the notification affects.
     */
    class NotifyInfo {

        /**
         * Stays null until set; nothing in this class fills it in.
         */
        private Fact notificationFacts;

        /**
         * Null until the analyzer handling the notification fills it in.
         */
        private Fact[] affectedEventsFacts;

        public Fact getNotificationFacts() {
            return notificationFacts;
        }

        public void setNotificationFacts(Fact notificationFacts) {
            this.notificationFacts = notificationFacts;
        }

        public Fact[] getAffectedEventsFacts() {
            return affectedEventsFacts;
        }

        public void setAffectedEventsFacts(Fact[] affectedEventsFacts) {
            this.affectedEventsFacts = affectedEventsFacts;
        }
    }

    /**
     * @return the risk state of the event, handed to {@link #update(Fact, Object)}
     */
    Object analyze(Fact facts);

    /**
     * @return the state to commit, or null when there is nothing to commit
     */
    Object update(Fact facts, Object riskState);

    /**
     * Takes the state returned by update or by notify, so that what the analysis decided is
     * stored.
     */
    void commit(Fact facts, Object updateState);

    /**
     * @return the state to commit
     */
    Object notify(NotifyInfo notifyInfo);

    /**
     * When true, isWaitForPriors decides whether the analyzer waits for earlier asynchronous
     * analyzers to finish.
     */
    boolean isAsyncEnabled();

    void setAsyncEnabled(boolean asyncEnabled);

    /**
     * @return whether the analyzer waits for the asynchronous analyzers before it to finish
     */
    boolean isWaitForPriors();

    void setWaitForPriors(boolean waitForPriors);

    /**
     * Prepares what the analyzer shares across all transactions.
     */
    void systemInit();
}
