/*
 * Runs risk analysis for one transaction inside a session and feeds later notifications back to
 * the analyzers. Both analyze and notify first inspect the transaction and credential facts into
 * the session's fact tree. Each event is then worked on in an overlay of that tree, filled by
 * inspectors, run through the configured analyzers and, in analyze, through the policy engine.
 * Analyzers go through analyze, update and commit steps. Asynchronous ones run as futures kept in
 * executingTaskList, indexed like the analyzer list. The session is shared state: assume-guilty,
 * the required credential list, the policy action outcome and the case string are written back to
 * it for later calls. Most entry points refresh lastAccessedTime first.
 */
package com.rsa.csd.impl;

import com.taldania.api.PolicyResult;
import com.taldania.api.UserStatus;
import com.taldania.config.ConfigUtils;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.forensic.AnalyzerFactory;
import com.taldania.forensic.logging.ForensicLogger;
import com.taldania.impl.PolicyResultImpl;
import com.taldania.utils.AuditLogger;
import com.taldania.utils.ConcurrencyUtils;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Stopwatch;
import com.taldania.utils.Utils;
import com.rsa.csd.api.Analyzer;
import com.rsa.csd.api.RSAScore;
import com.taldania.forensic.RiskAnalyzer;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaTransaction;
import com.rsa.csd.api.RsaUser;
import com.rsa.csd.api.RunRiskType;
import com.rsa.csd.api.UserType;
import com.rsa.csd.api.event.AuthenticationLevel;
import com.rsa.csd.api.event.EventData;
import com.rsa.csd.api.event.EventDataList;
import com.rsa.csd.api.event.EventType;
import com.rsa.csd.api.event.attribute.transaction.ChannelIndicator;
import com.rsa.csd.api.event.attribute.user.UserData;
import com.rsa.csd.api.facts.AbstractFactory;
import com.rsa.csd.api.facts.AccessException;
import com.rsa.csd.api.facts.Fact;
import com.rsa.csd.api.facts.FactName;
import com.rsa.csd.api.facts.NotFoundException;
import com.rsa.csd.api.facts.PathException;
import com.rsa.csd.api.facts.PrimitiveFact;
import com.rsa.csd.api.facts.PrimitiveFactContainer;
import com.rsa.csd.api.policy.ActionCode;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.ApplicationConfigService;
import com.rsa.csd.dao.api.value.TransactionValue;
import com.rsa.csd.facts.FactContainer;
import com.rsa.csd.forensic.casemanagement.CaseManagementHandler;
import com.rsa.csd.forensic.inspectors.impl.AnalyzerControlInspector;
import com.rsa.csd.forensic.inspectors.impl.ChannelInspector;
import com.rsa.csd.forensic.inspectors.impl.EfraudNetworkInspector;
import com.rsa.csd.forensic.inspectors.impl.EventDataInspector;
import com.rsa.csd.forensic.inspectors.impl.PolicyResultInspector;
import com.rsa.csd.forensic.inspectors.impl.TransactionInspector;
import com.rsa.csd.forensic.inspectors.impl.UserDataInspector;
import com.rsa.csd.forensic.inspectors.impl.UserInspector;
import com.rsa.csd.forensic.policy.PolicyEngineManagerProvider;
import com.rsa.csd.forensic.policy.PolicyEngineManagerWrapper;
import com.rsa.csd.mcf.RequiredAcspList;
import com.rsa.csd.mcf.UserCredentialManager;
import com.rsa.csd.utils.MDCLogUtils;
import com.rsa.unified.entities.policymanager.enums.Action;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.log4j.Logger;

/**
 * Instances keep per-call working state in fields: executingTaskList is cleared for each analyzed
 * event, notifications for each case-management notification, and denyPolicyOutcome is set by any
 * DENY result.
 */
public class RsaTransactionImpl implements RsaTransaction {
	/**
	 * create a new transaction with system generated transaction id.
	 * @throws RsaException 
	 * 
	 */
	public RsaTransactionImpl(final RsaSession pmSession) throws RsaException {
		// The delegated constructor leaves the status INACTIVE, and this line overrides it. So
		// only a transaction with a generated id starts ACTIVE; the other constructors leave it to
		// setTransactionStatus.
		this(Utils.genTrxID(), pmSession);
		this.transactionStatus = TransactionStatus.ACTIVE;
		MDCLogUtils.setLogContext("txidtag", this.id);
		if(logger.isDebugEnabled()) logger.debug("TransactionManager created a transaction with id: " + this.id);
	}

	/**
	 * create a new transaction with the given transaction id
	 * 
	 * @throws RsaException
	 */
	public RsaTransactionImpl(String trxId, final RsaSession pmSession) throws RsaException {
		// Rejects a null or empty id, as the message states, before any field is set, so no
		// half-built transaction exists after the exception.
		if (Utils.isNull(trxId)) {
			throw new RsaException("TransactionId passed to RsaTransactionImpl is null or empty.");
		}
		if (pmSession == null) {
			throw new RsaException("Transactions can only be created in the context of a session.");
		}
		this.rsaSession = pmSession;
		this.id = trxId;
		// Creation time comes from the current GMT clock, and the last-accessed time starts equal
		// to it, so a fresh transaction has not yet been idle.
		updateCreationTime();
		this.lastAccessedTime = getCreationTime();
		this.transactionStatus = TransactionStatus.INACTIVE;
		MDCLogUtils.setLogContext("txidtag", this.id);
		if(logger.isDebugEnabled()) logger.debug("TransactionManagercreated a transaction with id: " + this.id);
	}

	/**
	 * create a transaction from a stored transaction value
	 * 
	 * @throws RsaException
	 */
	public RsaTransactionImpl(final TransactionValue transactionValue, final RsaSession pmSession) throws RsaException {
		if (transactionValue == null) {
			throw new RsaException("transactionValue passed to RsaTransactionImpl is null or empty.");
		}
		if (pmSession == null) {
			throw new RsaException("Transactions can only be created in the context of a session.");
		}
		this.rsaSession = pmSession;
		this.id = transactionValue.getTransactionID();
		if (Utils.isNull(this.id)) {
			throw new RsaException("TransactionValue does not contain a transaction id.");
		}
		// Missing stored dates fall back to the current time, so creationTime and lastAccessedTime
		// are never left at their default of zero for a restored transaction.
		java.sql.Timestamp creationDate = transactionValue.getCreateDate();
		if(creationDate==null){
			creationDate = new Timestamp(DateTimeUtils.getCurrentTimeAsGMT().getTime());
		}
		this.creationTime = creationDate.getTime();
		java.sql.Timestamp lastAccessedDate = transactionValue.getLastModifiedDate();
		if(lastAccessedDate==null){
			lastAccessedDate = new Timestamp(DateTimeUtils.getCurrentTimeAsGMT().getTime());
		}
		this.lastAccessedTime = lastAccessedDate.getTime();
		this.transactionStatus = TransactionStatus.INACTIVE;
		MDCLogUtils.setLogContext("txidtag", this.id);
		if(logger.isDebugEnabled()) logger.debug("TransactionManagercreated transaction with id: " + this.id);
	}

	/**
	 * @return Returns the id.
	 */
	public String getId() {
		// Even reading the id counts as activity and moves lastAccessedTime forward.
		updateLastAccessedTime();
		return this.id;
	}

	/**
	 *This returns the timestamp as measured in milliseconds since
	 * midnight January 1, 1970 UTC, when this transaction was created.
	 */
	public long getCreationTime() {
		return this.creationTime;
	}

	/**
	 *Notifies an event to the system.  One or more Analyzers will be run.
	 *The results of this event will be used to update each Analyzer's user 
	 *and event data.
	 */
	public void notify(final EventDataList eventDataList) throws RsaException {
		updateLastAccessedTime();
		if (eventDataList == null) {
			throw new RsaException("EventDataList passed to transaction.notify() is null");
		}
		EventData[] eventDataArr = eventDataList.getEventData();
		// An empty array is rejected here, unlike analyze, where an empty list is allowed for
		// RunRiskType.NONE.
		if (eventDataArr == null || eventDataArr.length == 0) {
			throw new RsaException("EventData[]  passed to transaction.notify() is null or the array size is zero.");
		}
		// A user is required because its credential manager supplies the credential facts below.
		RsaUser rsaUser = rsaSession.getRsaUser();
		if(rsaUser==null){
			throw new RsaException("no user exists in this session.");
		}

                //Inspect Transaction
		TransactionInspector transactionInspector = new TransactionInspector();

		// Transaction facts go into the session fact tree itself, not into a per-event overlay, so
		// they survive the rollback done after each event.
		transactionInspector.inspect(rsaSession.getSessionFact(), this);

        //Inspect Acsp stuff
		UserCredentialManager userCredentialManager = rsaUser.getUserCredentialManager();
		// Credential facts are copied only from an initialized manager; otherwise the session
		// keeps whatever credential facts it already had.
		if(userCredentialManager!=null && userCredentialManager.isInitialized()){
			rsaSession.setAcspFacts(userCredentialManager.getAllAcspFacts());
		}

		for (int i = 0; i < eventDataArr.length; i++) {
			EventData eventData = eventDataArr[i];
			if (eventData == null) {
				break;
			}
			// An event without a reference id gets the transaction id as both its event id and its
			// reference id. This is what lets the notification be matched to the transaction it
			// follows.
			if(Utils.isNull(eventData.getEventReferenceId())){
				eventData.setEventId(getId());
				eventData.setEventReferenceId(getId());
				if(logger.isDebugEnabled()) logger.debug("EventData.eventId was null, and now set to:" + getId());
			}
                        EventType eventType = eventData.getEventType();

                        //Inspect Session and user and device data
                        Fact sessionFacts = rsaSession.getSessionFact();
                        // Everything written for this event goes into this overlay. The
                        // rollbackOverlays call at the end of the loop discards it, so each
                        // notification leaves the session facts as they were.
                        Fact trxFact = sessionFacts.getOverlay();

                        AnalyzerControlInspector analyzerControlInspector = new AnalyzerControlInspector();


			// Three routes are taken. EXTRA_AUTH sets the flagged fact and notifies in notify
			// mode. A client-defined type of "CASE_MANAGEMENT_NOTIFY" notifies case management in
			// notify mode. Any other event is re-analyzed in analyze mode through notifyNotify.
			if(EventType.EXTRA_AUTH.equals(eventType))
                        {
					// This outcome is stored on the session by an earlier analyze that ended in
					// CHALLENGE.
					String productionCaseOutcome = rsaSession.getPolicyActionOutcome();
					updateFlag(trxFact, eventData.getAuthenticationLevel(),productionCaseOutcome);
                                        analyzerControlInspector.inspect(trxFact, CALC_RISK_SCORE_NOTIFY);
					extraAuthNotify(eventData, trxFact);
			}
			else if(Utils.isNotNull(eventData.getClientDefinedEventType())&&eventData.getClientDefinedEventType().equals("CASE_MANAGEMENT_NOTIFY")){
				analyzerControlInspector.inspect(trxFact, CALC_RISK_SCORE_NOTIFY);
				caseManagementNotify(eventData, trxFact);
			}else{
				//call notify analyze
				analyzerControlInspector.inspect(trxFact, CALC_RISK_SCORE_ANALYZE);
				notifyNotify(eventData, trxFact);
			}
                        // Logging happens before the rollback on the next line because the
                        // rollback drops the per-event facts being logged.
                        ForensicLogger.logTransaction(trxFact);
			sessionFacts.rollbackOverlays();
		}
	}
	
	/**
	 * Decides the "notification.flagged" fact from the authentication result and the stored case
	 * outcome. A successful auth with outcome ON_SUCCESS gives true. A successful auth with
	 * outcome ON_FAILURE, while the session assumes guilt, gives false. Every other combination
	 * adds nothing. authenticationLevel must not be null.
	 */
	private void updateFlag(Fact trxFact, AuthenticationLevel authenticationLevel,String productionCaseOutcome) throws RsaException {
			Boolean productionRuleCaseflag = null;
			boolean assumeGuilty = rsaSession.isAssumeGuilty();
			boolean successful = authenticationLevel.isSuccessful();
			// Example: successful auth with stored outcome ON_SUCCESS sets the flag to true
			// whatever assumeGuilty is.
			if(successful && Action.ActionOutcome.ON_SUCCESS.toString().equals(productionCaseOutcome)){
				productionRuleCaseflag = true;
			}
			if(successful & assumeGuilty & Action.ActionOutcome.ON_FAILURE.toString().equals(productionCaseOutcome)){
				productionRuleCaseflag = false;
			}
			// Without a decided value the fact is left absent rather than written as null.
			if(productionRuleCaseflag !=null){
				trxFact.add("transaction.current.event.current.notification.flagged", productionRuleCaseflag);
			}
	}

	/**
	 * This returns the timestamp (in milliseconds since
	 * midnight January 1, 1970 UTC) of the last time the transaction was
	 * accessed.    
	 */
	public long getLastAccessedTime() {
		return lastAccessedTime;
	}

	/**
	 *Pass the Client information that identifies the user/session to Forensic Engine
    
     @param      userData   user data set to be used.
	 */
	public void setUserData(UserData userData)  {
		// When the session or its fact tree is missing, only a warning is logged and the user data
		// is not inspected.
		updateLastAccessedTime();
		if(rsaSession!=null){
			Fact sessionFacts = rsaSession.getSessionFact();
			if(sessionFacts!=null){
				UserDataInspector userDataInspector = new UserDataInspector();
				userDataInspector.inspect(sessionFacts, userData);
			} else {
				logger.warn("SessionFact is null");
			}
		}else	{
			logger.warn("rsaSession is null!");
		}
	}
	
	/**
	 * Notifies the transaction of changes in the ChannelIndicator for the current session.
	 * @param channelIndicator The new ChannelIndicator for the transaction.
	 */
	@Override
	public void setChannelIndicator(ChannelIndicator channelIndicator){
		updateLastAccessedTime();
		if (rsaSession != null) {
			Fact sessionFacts = rsaSession.getSessionFact();
			if (sessionFacts != null) {
				ChannelInspector userDataInspector = new ChannelInspector();
				userDataInspector.inspect(sessionFacts, channelIndicator);
			} else {
				logger.warn("SessionFact is null");
			}
		}else	{
			logger.warn("rsaSession is null!");
		}
		// The indicator is stored even when inspection was skipped, so getChannelIndicator always
		// returns the last value set.
		this.channelIndicator = channelIndicator;
	}
	

	/**
	 * Analyze the transaction according to the given run risk type.
	 * @param eventDataList the event be analyzed.
	 * @param runRiskType determines if Risk and/or Device Recognition analysis should be done.
	 * @return PolicyResult, or null if runRiskType is null
	 * @throws RsaException thrown if any failure occurs during processing
	 */
	public PolicyResult analyze(final EventDataList eventDataList, RunRiskType runRiskType)
			throws RsaException {
		updateLastAccessedTime();
		// A null run type returns null before any fact is touched, so callers must handle a null
		// result.
		if (runRiskType == null) {
			logger.debug("Passed runrisk type is null, ignoring the analyze call.");
			return null;
		}
		// RunRiskType.NONE is allowed with a null or empty list. Every other run type needs at
		// least one event.
		if (!runRiskType.equals(RunRiskType.NONE) && (eventDataList == null || eventDataList.getEventData() == null
				|| eventDataList.getEventData().length == 0)) {
			throw new RsaException("EventDataList passed to getEventsRiskPolicyResult is null or empty");
		}

		RsaUser rsaUser = rsaSession.getRsaUser();
		if(rsaUser==null){
			throw new RsaException("no user exists in this session.");
		}
                //Inspect Transaction
		TransactionInspector transactionInspector = new TransactionInspector();


                transactionInspector.inspect(rsaSession.getSessionFact(), this);

                // If we haven't set EFN-related Facts yet
                if(eventDataList != null && eventDataList.getEventData() != null && eventDataList.getEventData().length > 0
                        && !rsaSession.getSessionFact().containsFact("efn.payee.sc")){
                     EfraudNetworkInspector efraudNetworkInspector = new EfraudNetworkInspector();

                     //assumed that there is at least one event in the eventDataList
                     efraudNetworkInspector.inspect(rsaSession.getSessionFact(), eventDataList.getEventData()[0]);
                }
        //Inspect Acsp stuff
                UserCredentialManager userCredentialManager = rsaUser.getUserCredentialManager();
                if(userCredentialManager!=null && userCredentialManager.isInitialized()){
                        rsaSession.setAcspFacts(userCredentialManager.getAllAcspFacts());
                }


		PolicyResult policyResult = null;
		Fact sessionFacts = rsaSession.getSessionFact();
		// The run type is recorded on the session facts before dispatch, so analyzers and policies
		// can read it.
		sessionFacts.add("riskType", runRiskType);
		// ALL and DEVICE_ONLY commit analyzer changes, while RISK_ONLY only scores. NONE returns
		// an empty NONE result after the inspections above have run. Any other value falls through
		// and returns null.
		if (runRiskType.equals(RunRiskType.ALL)) {
			policyResult = getEventsRiskPolicyResult(eventDataList, sessionFacts, rsaUser,true, runRiskType);
		} else if (runRiskType.equals(RunRiskType.NONE)) {
			return new PolicyResultImpl(ActionCode.NONE);
		} else if (runRiskType.equals(RunRiskType.RISK_ONLY)) {
			// score only, no commit
			policyResult = getEventsRiskPolicyResult(eventDataList, sessionFacts, rsaUser,false, runRiskType);
		} else if (runRiskType.equals(RunRiskType.DEVICE_ONLY)) {
			policyResult = getEventsRiskPolicyResult(eventDataList, sessionFacts, rsaUser,true, runRiskType);
		}
		return policyResult;
	}

	/**
	 * Only refreshes the access time. Analyzer commits happen inside analyze when the run type
	 * asks for them.
	 */
	public void commit() {
		updateLastAccessedTime();
		return;
	}
	public void setTransactionStatus(TransactionStatus transactionStatus) {
		updateLastAccessedTime();
		this.transactionStatus = transactionStatus;
	}
	/**
	 * Unlike setTransactionStatus, this does not count as access and leaves lastAccessedTime
	 * unchanged.
	 */
	public void terminate() {
		this.transactionStatus= TransactionStatus.INACTIVE;
	}
	public String getEventReferenceId() {
		return this.eventReferenceId;
	}
	/**
	 * Zero until extendDeathTime has been called.
	 */
	public long getDeathTime() {
		return this.deathTime;
	}
	public TransactionStatus getTransactionStatus(){
		updateLastAccessedTime();
		return this.transactionStatus;
	}

       @Override
       public String getClientTransactionId() {
               return this.clientTransactionId;
       }

       @Override
       public void setClientTransactionId(String clientTransactionId) {
               this.clientTransactionId = clientTransactionId;
       }

	private void updateLastAccessedTime() {
		// Shared by most public methods to mark activity, using the same GMT clock as the creation
		// time.
		this.lastAccessedTime = DateTimeUtils.getCurrentTimeAsGMT().getTime();
	}

	/**
	 * Re-analyzes one notified event without the policy engine. Each analyzer is chained as
	 * analyze, then update if the state is non-null, then commit if the update state is non-null.
	 * A null policy result is passed, so failures are only logged.
	 */
	private void notifyNotify(final EventData eventData, final Fact trxFact)
			throws RsaException {
		EventDataInspector eventDataInspector = new EventDataInspector();
		eventDataInspector.inspect(trxFact, eventData);
		EventType eventType = eventData.getEventType();
		// getAnalyzers throws rather than returning an empty list, so at least one analyzer is run
		// here.
		List analyzerList = getAnalyzers(eventType);

                for( int i=0; i<analyzerList.size(); i++ ) {
        	   Analyzer analyzer = (Analyzer) analyzerList.get(i);
                   Object riskState =  analyzer.analyze(trxFact);
                   if (riskState == null)
                   {
                   	       logger.warn("An instance of analyzer:" + analyzer.getClass() + " returned a null risk state " +
                   	                    	"in case of com.rsa.risk.CRiskEngine this is an internall error.");

                   }
                   Object updateState = null;
                   if (riskState != null)
                   {
      	             	updateState = updateRiskEngineProfile(analyzer, riskState, trxFact, null);
                   }
                   if (updateState != null) {
                                commitRiskEngineProfile(analyzer, updateState, trxFact, null);
                  }
               }

	}

	/**
	 * Get a list of Analyzers configured to run for the given event type.
	 * @param eventType The event type for which the list of configured Analyzers should be returned
	 * @return a list of Analyzer objects
	 * @throws RsaException if any exception occurs during the processing of the method
	 */
	private List getAnalyzers(EventType eventType) throws RsaException {
		// Any failure, including the RsaExceptions thrown inside this block, is rethrown wrapped
		// in a new RsaException, so callers see one exception type.
		try{
			if (eventType == null) {
				throw new RsaException("Passed event type is null.");
			}

			// The lookup is per session user, and the analyzer list is resolved fresh on every
			// call rather than cached.
			ConfigLookup configLookup = ConfigUtils.getConfigLookupMgr().getConfigLookup(rsaSession.getRsaUser());
			if (configLookup == null) {
				throw new RsaException("Failed to get a configLookup.");
			}

			AnalyzerFactory analyzerFactory = (AnalyzerFactory) configLookup.lookupObject("analyzerFactory", null);
			if (analyzerFactory == null) {
				throw new RsaException("analyzerFactory bean is not defined in config space.");
			}
			List analyzerList = analyzerFactory.getAnalyzers(eventType);
			if (analyzerList == null || analyzerList.size() == 0) {
				throw new RsaException("The AnalyzerFactory returned AnalyzerList is null for eventType:" + eventType);
			}
			return analyzerList;
		} catch(Throwable e) {
			throw new RsaException(e);
		}
	}

	/**
	 * @param eventData
	 * @param eventFact
	 * @throws RsaException
	 */
	private void extraAuthNotify(final EventData eventData,
			final Fact eventFact) throws RsaException {
		// The asserts are only checked when assertions are enabled. They list the facts that
		// EventDataInspector must have put into the overlay for an extra-auth notification.
		if(eventFact == null)throw new RsaException("SessionFact passed is null.");
		EventDataInspector eventDataInspector = new EventDataInspector();
		eventDataInspector.inspect(eventFact, eventData);
		assert(eventFact.getFact("engine.eventId") != null);//this should have already been set.
		assert(eventFact.getFact("transaction.current.event.current.auth.level") != null);//this should have already been set.
		assert(eventFact.getFact("transaction.current.event.current.auth.isSuccessful") != null);//this should have already been set.
		assert(eventFact.getFact("engine.feedbackType") != null);//this should have already been set.
		EventType eventType = eventData.getEventType();
		List analyzerList = getAnalyzers(eventType);
		for(int i = 0; i < analyzerList.size(); i++) {
			Analyzer analyzer = (Analyzer) analyzerList.get(i);
			// Each analyzer gets its own NotifyInfo wrapping the same overlay, so facts one
			// analyzer adds are visible to the next.
			Analyzer.NotifyInfo notifyInfo = new Analyzer.NotifyInfo();
			notifyInfo.setNotificationFacts(eventFact);
			Object notifyState = analyzer.notify(notifyInfo);
				// Commit is called whatever notifyState is, and its boolean result is not checked
				// here, so a failed commit is only logged.
				commitRiskEngineProfile(analyzer, notifyState, notifyInfo.getNotificationFacts(), null);
		}
		// Runs once after all analyzers have been notified.
		notifySuccessfulAuthentication(eventFact);
		ForensicLogger.logEvent(eventFact);
	}

	/**
	 * Sets assume-guilty on the session after a successful authentication
	 * and checks that the event id and timestamp facts are present.
	 *
	 * @param eventFacts
	 */
	private void notifySuccessfulAuthentication(Fact eventFacts) {
		PrimitiveFact isSuccessfulFact =  eventFacts.getFact("transaction.current.event.current.auth.isSuccessful");
		// A successful authentication sets assume-guilty on the session; updateFlag reads it on
		// the next EXTRA_AUTH notification. The fact value must be a Boolean.
		if(isSuccessfulFact != null && (Boolean)isSuccessfulFact.getValue()){
			rsaSession.setAssumeGuilty(true);
		}
		if (isSuccessfulFact != null && (Boolean) isSuccessfulFact.getValue()) {
			PrimitiveFact trxId = eventFacts.getFact("engine.eventId");
			PrimitiveFact eventTime = eventFacts.getFact("engine.eventTimestamp");
			if (trxId == null) {
				logger.error("Unable to notify successful authentication: transaction ID is null");
				return;
			}
			if (eventTime == null) {
				logger.error("Unable to notify successful authentication: event time of occurrence is null");
				return;
			}
		}
	}

	/**
	 * @param eventData
	 * @param eventFact
	 * @throws RsaException
	 */
	private void caseManagementNotify(final EventData eventData,
			final Fact eventFact) throws RsaException {
		// Same contract as extraAuthNotify: the asserts list the fraud-case facts that
		// EventDataInspector must have set.
		if(eventFact == null)throw new RsaException("SessionFact passed is null.");
		EventDataInspector eventDataInspector = new EventDataInspector();
		eventDataInspector.inspect(eventFact, eventData);
		assert(eventFact.getFact("transaction.current.event.current.fraud.resolutionDate") != null);//this should have already been set.
		assert(eventFact.getFact("transaction.current.event.current.fraud.startDate") != null);//this should have already been set.
		assert(eventFact.getFact("transaction.current.event.current.fraud.endDate") != null);//this should have already been set.
		assert(eventFact.getFact("transaction.current.event.current.fraud.oldStatus") != null);//this should have already been set.
		assert(eventFact.getFact("transaction.current.event.current.fraud.oldStatusConfidence") != null);//this should have already been set.
		assert(eventFact.getFact("transaction.current.event.current.fraud.case.close.resolution") != null);//this should have already been set.
		assert(eventFact.getFact("transaction.current.event.current.fraud.case.close.confidence") != null);//this should have already been set.
		assert(eventFact.getFact("engine.feedbackType") != null);
		assert(eventFact.getFact("engine.eventId") != null);//this should have already been set.
		// The event type is built from the client-defined string, so the analyzers configured for
		// that custom type are the ones notified.
		EventType eventType = new EventType(eventData.getClientDefinedEventType());
		// notifications holds only the affected events of this notification and is read through
		// getNotifications.
		notifications.clear();
		List analyzerList = getAnalyzers(eventType);
		for(int i = 0; i < analyzerList.size(); i++) {
			Analyzer analyzer = (Analyzer) analyzerList.get(i);
			ForensicLogger.logEvent(eventFact);
			Analyzer.NotifyInfo notifyInfo = new Analyzer.NotifyInfo();
			notifyInfo.setNotificationFacts(eventFact);
			Object notifyState = analyzer.notify(notifyInfo);
			// The analyzer's notify fills in the facts of the events affected by the case change;
			// none means nothing to log.
			Fact[] affectedEventsFacts =  notifyInfo.getAffectedEventsFacts();
			if (affectedEventsFacts != null && affectedEventsFacts.length != 0) {
				for (int j = 0; j < affectedEventsFacts.length; j++) {
					// Entries are cast to PrimitiveFactContainer, so analyzers must return that
					// type here.
					PrimitiveFactContainer _notifiedFact = (PrimitiveFactContainer) affectedEventsFacts[j];
					if (_notifiedFact != null) {
						notifications.add(_notifiedFact);
						// The registered fact names are walked, and only those present with a
						// non-null value are copied into a fresh container. A failing add is
						// logged and skipped, so one bad entry does not stop logging of the row.
						Iterator nameIter = AbstractFactory.queryFactNames(null, 0);
						Fact notifiedFact = new FactContainer();
						FactName name = null;
						while (nameIter.hasNext()) {
							name = (FactName) nameIter.next();
							String factName = name.getName();
							if (_notifiedFact.containsFact(factName)) {
								PrimitiveFact primitiveFact = _notifiedFact.getFact(factName);
								if(primitiveFact != null){
									Object value = primitiveFact.getValue();
									if(value != null){
										try{
											notifiedFact.add(factName,value);
										}catch(Throwable e){
											logger.warn("Failed to add an entry of notified row, moving to the next one: " + e,e);
										}
									}
								}
							}
						}
						ForensicLogger.logCaseNotification(notifiedFact);
					}
				}
			}
			else {
				logger.info("Number of returned affected Rows by Case management notification by "+analyzer.getClass()+" is 0");
			}
			// Unlike the extra-auth path, a failed commit here aborts with an exception, and later
			// analyzers in the list are not notified.
			boolean successfulCommit = commitRiskEngineProfile(analyzer, notifyState, notifyInfo.getNotificationFacts(), null);
			if(!successfulCommit){
				throw new RsaException("Failed to commit changes to the event log table.");
			}
		}
	}

	/**
	 * @param eventDataList
	 * @param sessionFacts
	 * @param rsaUser
	 * @param commit
	 * @param runRiskType
	 * @return
	 * @throws RsaException
	 */
	private PolicyResult getEventsRiskPolicyResult(
			final EventDataList eventDataList, final Fact sessionFacts,
			final RsaUser rsaUser, final boolean commit,final RunRiskType runRiskType)
	throws RsaException {
		if (eventDataList == null) {
			throw new RsaException("EventDataList passed to RunType.Risk_ONLY is null.");
		}
		// Every event must be non-null, checked per index below; a single null entry fails the
		// whole call.
		EventData[] eventDataArr = eventDataList.getEventData();
		if (eventDataArr == null || eventDataArr.length == 0) {
			throw new RsaException("EventDataList.EventData[] passed to RunType.Risk_ONLY is null or its size=0.");
		}
		int eventDataArrSize = eventDataArr.length;
		PolicyResult[] policyResults = new PolicyResult[eventDataArrSize];
		// All events share one overlay. commitOverlays is called after each event, and
		// rollbackOverlays once at the end after logging.
		Fact trxFact = sessionFacts.getOverlay();
		for (int i = 0; i < eventDataArrSize; i++) {
			EventData eventData = eventDataArr[i];
			if (eventData == null) {
				throw new RsaException("EventData[" + i + "] passed to analyze is null.");
			}
			EventDataInspector eventDataInspector = new EventDataInspector();
			// A missing event id is derived from the transaction id and the index, e.g.
			// transaction "T1", event 2 gives "T1EVENT_2".
			if(Utils.isNull(eventData.getEventId())){
				eventData.setEventId(getId() + "EVENT_" + i);
			}
			eventDataInspector.inspect(trxFact, eventData);

                        AnalyzerControlInspector analyzerControlInspector = new AnalyzerControlInspector();
                        // Analyze mode is marked before the event is scored, using the false flag.
                        analyzerControlInspector.inspect(trxFact, CALC_RISK_SCORE_ANALYZE);
                        

			policyResults[i] = getEventRiskPolicyResult(eventData, trxFact, rsaUser,commit,runRiskType);
			sessionFacts.commitOverlays();
		}

		// Only the aggregated result drives the session updates below.
		PolicyResult finalPolicyResult = aggregatePolicies(policyResults);
		if(finalPolicyResult!=null){
			RequiredAcspList requiredAcspList = finalPolicyResult.getRequiredAcspList();
			// Required credentials, and the assume-guilty value computed by the policy, reach the
			// session only when the result asks for at least one credential.
			if(requiredAcspList!=null && !requiredAcspList.isEmpty()){
				rsaSession.setRequiredAcspList(requiredAcspList);
				if(trxFact.getFact("trx.auth.assumeGuilty") != null){
					rsaSession.setAssumeGuilty((Boolean) trxFact.getFact("trx.auth.assumeGuilty").getValue());
				}
			}
		}
		PolicyResultInspector policyResultInspector = new PolicyResultInspector();
		// The final result is inspected into the overlay before logging, so the transaction log
		// contains the decision.
		policyResultInspector.inspect(trxFact, finalPolicyResult);

		ForensicLogger.logTransaction(trxFact);

		sessionFacts.rollbackOverlays();

		// For a CHALLENGE result, the outcome that decides case creation is saved on the session;
		// updateFlag later reads it when the EXTRA_AUTH notification arrives.
		if( finalPolicyResult !=null &&  ActionCode._CHALLENGE.equals(finalPolicyResult.getActionCode().toString() ) )
		{
			Action.ActionOutcome actionOutcomeForCaseCreation = finalPolicyResult.getActionOutcomeForCaseCreation();
			if(actionOutcomeForCaseCreation != null){
				rsaSession.setPolicyActionOutcome(actionOutcomeForCaseCreation.toString());
			}
		}
		return finalPolicyResult;
	}

	/**
	 * @param eventData
	 * @param eventFact
	 * @param rsaUser
	 * @param commit
	 * @param runRiskType
	 * @return
	 * @throws RsaException
	 */
	private PolicyResult getEventRiskPolicyResult(final EventData eventData,
			final Fact eventFact, final RsaUser rsaUser,final boolean commit,
			final RunRiskType runRiskType) throws RsaException {

		// Without a built-in event type, the client-defined type string is used, and a missing
		// string fails the call.
		EventType eventType = eventData.getEventType();
		Object analyzersState[] = null;

		// Starts as a NONE result and is replaced by the policy engine's result below.
		PolicyResult policyResult = new PolicyResultImpl(ActionCode.NONE);

		if(eventType == null) {
			String clientEventType = eventData.getClientDefinedEventType();
			if(Utils.isNull(clientEventType)) {
				throw new RsaException("Both the eventType and ClientDefinedEventType are null");
			}
			eventType = new EventType(clientEventType);
		}

		//Now retrieve the analyzerList from analyzerFactory
		List analyzers = getAnalyzers(eventType);//throws an exception if its not loaded or the returned list is empty
		// getAnalyzers never returns null or an empty list, so this branch is always taken when it
		// returns.
		if(analyzers != null){
			int anlyzersSize = analyzers.size();
			analyzersState = new Object[anlyzersSize];
			// Futures from the previous event are dropped so that awaitAnalyzerExecution and
			// getAnalyzersState see only this event's tasks.
			executingTaskList.clear();

        		for(int i=0; i<anlyzersSize; i++) {
				Analyzer analyzer = (Analyzer)analyzers.get(i);

				// For DEVICE_ONLY runs, RiskAnalyzer instances are skipped in all three passes, so
				// their state slots stay null and no update or commit is done for them.
				if(analyzer instanceof RiskAnalyzer) {
					//Skip risk analyzers for device-only runs

					if(runRiskType.equals(RunRiskType.DEVICE_ONLY))
						continue;
				}
				if(analyzer != null) {
					 logger.debug("-----> Analyzer Sequence (" +i+ ") " + analyzer.getClass());
					 if(analyzer.isAsyncEnabled()){ // async-enabled

						//check whether an Analyzer can execute this
						if(analyzer.isWaitForPriors()) {
							if(logger.isDebugEnabled())
								logger.debug("analyzer " + analyzer.getClass() + " is waiting for prior analyzers to finish execution.");
							awaitAnalyzerExecution();
					 	}

						if(logger.isDebugEnabled())
							logger.debug("running analyzer " + analyzer.getClass() + " asynchronously.");

						//submit task for execution and get the Future
						FutureTask analyzeTasks = execAsyncAnalyzer(analyzer,eventFact,analyzersState[i]);
						// Pads the list with nulls so the future lands at the analyzer's own
						// index. Example: analyzer 0 runs synchronously and analyzer 1
						// asynchronously. The list size is 0, one null is added, and the future
						// becomes entry 1.
						while(executingTaskList.size() < i) {
							executingTaskList.add(null);
						}
						executingTaskList.add(analyzeTasks);
					 } else {
							if(analyzer.isWaitForPriors()) {
								if(logger.isDebugEnabled())
									logger.debug("analyzer " + analyzer.getClass() + " is waiting for prior analyzers to finish execution.");
								awaitAnalyzerExecution();
							}
							if(logger.isDebugEnabled())
								logger.debug("Running analyzer " + analyzer.getClass() + " synchronously.");
							Stopwatch stopwatch = new Stopwatch("Running risk engine " + analyzer.getClass());
							stopwatch.start();
							logger.debug("AAOP Facts : " + eventFact.toString());
							// The synchronous result goes straight into the slot; asynchronous
							// slots are filled later by getAnalyzersState.
							analyzersState[i] = analyzer.analyze(eventFact);
							stopwatch.stop();
							if(logger.isDebugEnabled()){
								logger.debug(stopwatch.toString());
							}
							// postAnalyze runs only after synchronous analyzers and adds the
							// whole-dollar payee sum once.
							postAnalyze(eventFact);
							if (analyzersState[i] == null) {
								logger.warn("An instance of analyzer:" + analyzer.getClass() + " returned a null risk state "+
										"in case of com.rsa.risk.CRiskEngine this is an internall error otherwise "+
										"this is a configuration error in fact structure.");
							}
					 }
				} else {
					if(logger.isDebugEnabled()){
						logger.debug("AnalyzerFactory returned a null Analyzer in the AnalyzerList with index:" + i);
					}
				}
			}

			//get state for async analyzers, if any
			getAnalyzersState(analyzersState);

			//Now get the action code from the Policy Engine.
			policyResult = getEventPolicy(eventType,eventFact,rsaUser);
			PrimitiveFact eventDateFact = eventFact.getFact("engine.eventTimestamp");
			// Case creation and the session's case string are only for full ALL runs.
			if(runRiskType.equals(RunRiskType.ALL)) {
				boolean shouldOpenCase = CaseManagementHandler.createCaseForAnalyze(policyResult,id,eventFact.getFact("engine.actionType"),eventDateFact);

				//Save the case information on the session
				String reaperStr = createEventNotificationString(eventDateFact, shouldOpenCase);
				rsaSession.setReaperStringForOpenCase(reaperStr);
			}

			boolean userEvent = false;
			// User-changing event types, or any event for a new user, count as user events.
			if(EventType.UPDATE_USER.equals(eventType) || 
				 EventType.CREATE_USER.equals(eventType) || 
				 EventType.ENROLL.equals(eventType) || 
				 rsaUser.isNew()) {
				//user changes of this event are not persisted if the action is DENY
				userEvent = true;
			}

			ActionCode actionCode = policyResult.getActionCode();
			// On DENY, user changes are kept from being persisted by marking the user
			// NONPERSISTENT, and a new user is set NOTENROLLED. The user is then re-inspected so
			// the facts show the changed state.
			if (userEvent && ActionCode.DENY.equals(actionCode) && rsaUser != null) {
				logger.warn("Action is deny so user changes will not be committed to DB for user: " + rsaUser.getUserKey());
				rsaUser.setUserType(UserType.NONPERSISTENT);
				if(rsaUser.isNew()){
					logger.warn("Action is deny and user is new, setting user status to NOTENROLLED for user: " + rsaUser.getUserKey());
					rsaUser.setStatus(UserStatus.NOTENROLLED);
				}
				UserInspector userInspector = new UserInspector();
				if (rsaSession.getDevice() != null) {
					userInspector.setDeviceId(rsaSession.getDevice().getDeviceID());
				}
				userInspector.inspect(eventFact,rsaUser);
			}
			// Once set, the flag stays true for later events; only setDenyPolicyOutcome clears it.
			if (ActionCode.DENY.equals(actionCode)) {
				denyPolicyOutcome = true;
			}

			//now call analyzer update method
			Object updateState[] = new Object[anlyzersSize];
			for(int i=0; i<anlyzersSize; i++) {
				Analyzer analyzer = (Analyzer)analyzers.get(i);
				if(analyzer instanceof RiskAnalyzer) {
					//Skip risk analyzers for device-only runs
					if(runRiskType.equals(RunRiskType.DEVICE_ONLY))
						continue;
				}

				if(analyzer != null) {
					if(analyzersState[i] != null) {
								updateState[i] = updateRiskEngineProfile(analyzer, analyzersState[i], eventFact, policyResult);
					} else {
						if(logger.isDebugEnabled())logger.debug("analyzersState is null so the update method is not called for analyzer:" + analyzers.get(i).getClass());
					}
				} else {
					if(logger.isDebugEnabled()){
						logger.debug("AnalyzerFactory returned a null Analyzer in the AnalyzerList with index:" + i);
					}
				}
			}

			PolicyResultInspector policyResultInspector= new PolicyResultInspector();
			// Re-inspected because the update pass may have reset the result.
			policyResultInspector.inspect(eventFact, policyResult);

			// Only ALL and DEVICE_ONLY runs reach the commit pass; RISK_ONLY scores without
			// persisting analyzer changes.
			if(commit) {
				//now call analyzer commit method to flush the changes
				for(int i=0; i< anlyzersSize; i++) {
					Analyzer analyzer = (Analyzer) analyzers.get(i);
					if(analyzer instanceof RiskAnalyzer) {
						//Skip risk analyzers for device-only runs
						if(runRiskType.equals(RunRiskType.DEVICE_ONLY))
							continue;
					}

					if(analyzer != null) {
						if(updateState[i] != null) {
							commitRiskEngineProfile(analyzer, updateState[i], eventFact,policyResult);
						} else {
							if(logger.isDebugEnabled())logger.debug("updateState is null so the commit method is not called for analyzer:" + analyzers.get(i).getClass());
						}
					} else {
						if(logger.isDebugEnabled()){
							logger.debug( "AnalyzerFactory returned a null Analyzer in the AnalyzerList with index:" + i);
						}
					}
				}
				// The event is logged only when changes were committed.
				ForensicLogger.logEvent(eventFact);
			}
		}
		return policyResult;
	}

	// Adds the payee sum of payments in whole USD, derived from the amount in cents
	private void postAnalyze(final Fact eventFacts) throws PathException, NotFoundException, AccessException
	{
		// Adds the whole-dollar sum only when it is not already present and the cent sum exists,
		// so repeated calls add it once. The cent value must be an Integer.
		PrimitiveFact oldFact = eventFacts.getFactIfExist("user.payee_account.sum_of_payments_in_usd_whole", false);

		// This has not been set already and sum_payments does exist
		if((oldFact == null) && (eventFacts.getFact("user.payee_account.sum_of_payments_in_usd") != null))
		{
			Integer payeeSum = (Integer) eventFacts.getValue("user.payee_account.sum_of_payments_in_usd");
			// Integer division drops the cents, e.g. 12345 gives 123.
			int newAmt = payeeSum / 100;
			if(logger.isDebugEnabled()){
				String message = String.format("postAnalyze() adding %s = %d","user.payee_account.sum_of_payments_in_usd_whole",newAmt);
				logger.debug(message);
			}
			eventFacts.add("user.payee_account.sum_of_payments_in_usd_whole", new Integer(newAmt));
		}

	}

	/**
	 * @param eventDateFact
	 * @param shouldOpenCase
	 * @return
	 */
	public static String createEventNotificationString(PrimitiveFact eventDateFact, boolean shouldOpenCase) {
		// Builds "<shouldOpenCase>,<date>", using the current time when the event date fact is
		// absent. The fact's value must be a Date.
		final StringBuilder reaperStr = new StringBuilder(String.valueOf(shouldOpenCase));
		reaperStr.append(",");
		Date eventDate = eventDateFact!=null?DateTimeUtils.toGMTDate((Date)eventDateFact.getValue()):DateTimeUtils.toGMTDate(new Date());//assumption here is that eventfact is DateType, hence no transformation of data type needed
		reaperStr.append(DateTimeUtils.toDate1FormatString(eventDate));
		return reaperStr.toString();
	}

	/**
	 * submit the task for asynchronous execution
	 * @param analyzer
	 * @param eventFacts
	 */
	private FutureTask execAsyncAnalyzer(final Analyzer analyzer,
										 final Fact eventFacts,Object analyzerState) {
		/**
		 * inner class responsible for initiating analyzer execution
		 */
		final class AsyncAnalyzerTask implements Callable {
			/**
			 * Each task analyzes its own overlay of the event facts rather than the shared overlay
			 * directly.
			 */
			private Analyzer analyzer;
			private Fact incomingFacts;

			AsyncAnalyzerTask(final Analyzer analyzer,final Fact eventFacts) {
				this.analyzer = analyzer;
				this.incomingFacts = eventFacts.getOverlay();
			}

			public Object call() {
				Object analyzerState = null;
				try{
					logger.info("AsyncAnalyzerTask executingTaskList "  + analyzer.getClass() );
					//initiate the execution
					analyzerState = analyzer.analyze(incomingFacts);
					if (analyzerState == null) {
						logger.warn("An instance of analyzer:" + analyzer.getClass() + " returned a null risk state "+
							"in case of com.rsa.risk.CRiskEngine this is an internall error.");
					}
				}catch(Exception e){
					logger.error("AsyncAnalyzerTask exception " + e.getMessage());
					if (analyzerState == null) {
						logger.warn("An instance of analyzer:" + analyzer.getClass() + " returned a null risk state "+
							"in case of com.rsa.risk.CRiskEngine this is an internall error.");
					}
				}
				return analyzerState;
			}
		}
		Callable task = new AsyncAnalyzerTask(analyzer,eventFacts);
		FutureTask future = new FutureTask(task);
		// The future is handed to ConcurrencyUtils for execution and returned so the caller can
		// store it in executingTaskList.
		ConcurrencyUtils.executeTask(future);
		return future;
	}

	/**
	 * awaits the completion of async-enabled task execution
	 */
	private void awaitAnalyzerExecution() {
		// Waits on the futures in index order. An interruption or failure is logged and the wait
		// moves on to the next task.
		for(int i=0;i<executingTaskList.size();i++) {
			FutureTask task = (FutureTask)executingTaskList.get(i);
			if(task != null) {
				try {
					task.get();  //fetch task result upon its completion
				} catch(InterruptedException e) {
					logger.error("Async Task exception " + e.getMessage());
				} catch(ExecutionException e) {
					logger.error("Async Task exception " + e.getMessage());
				}
			}
		}
	}

	/**
	 * retrieve the results from async-enabled task execution
	 * @param analyzersState
	 */
	private void getAnalyzersState(Object[] analyzersState) {
		// Blocks until each asynchronous task finishes. On failure the slot keeps its null, so
		// update and commit are skipped for that analyzer.
		for(int i=0;i<executingTaskList.size();i++) {
			FutureTask task = (FutureTask)executingTaskList.get(i);
			if(task != null) {
				try {
					// Entry i is the task of analyzer i, so its result goes to that analyzer's slot.
					analyzersState[i] =  task.get();  //fetch task result upon its completion
				} catch(InterruptedException e) {
					logger.error("Async Task exception " + e.getMessage());
				} catch(ExecutionException e) {
					logger.error("Async Task exception " + e.getMessage());
				}
			}
		}
	}

	/**
	 * @param eventType
	 * @param eventFact
	 * @param rsaUser
	 * @throws RsaException
	 */
	public PolicyResult getEventPolicy(final EventType eventType,final Fact eventFact,final RsaUser rsaUser) throws RsaException {
		// Runs the policy engine for one event's facts, inspects the result back into them and
		// writes an audit record. A null result from the engine is turned into an exception.
		if (eventType == null || eventFact == null) {
			logger.error("getEventPolicy called w/ invalid params");
			throw new RsaException("getEventPolicy called w/ invalid params");
		}
		Stopwatch stopwatch = new Stopwatch("Policy Engine Execution");
		String eventTypeString = eventType.getValue();
		PolicyEngineManagerProvider peManagerProvider = PolicyEngineManagerWrapper.getProvider();
		PolicyResult policyResult =  peManagerProvider.runPolicyEngine(eventFact,rsaUser,stopwatch,eventTypeString);
		if (policyResult == null) { // This should never be null
			throw new RsaException("PolicyDecision.getOutcome returned null");
		}

		ActionCode policyAction = policyResult.getActionCode();
		int resultScore = policyResult.getRiskScore();
		PolicyResultInspector policyInspector = new PolicyResultInspector();
		policyInspector.inspect(eventFact, policyResult);

		// The audit record holds the event type, the risk score as a string and the action code.
		Map auditDetails = new HashMap();
		auditDetails.put("FORENSIC_EVENT_TYPE", eventTypeString);
		auditDetails.put("FORENSIC_SCORE", String.valueOf(resultScore));
		auditDetails.put("POLICY_OUTCOME", policyAction.toString());
		AuditLogger.log("RISK_ANALYSIS",auditDetails);

		if(logger.isDebugEnabled()){
			logger.debug("Forensic Result, Risk = " + resultScore);
			logger.debug("Policy Engine Output: " + policyAction.toString());
			logger.debug(stopwatch.toString());
		}

		return policyResult;

	}

	/**
	 * @param analyzer
	 * @param updateState
	 * @param factContainer
	 * @param policyResultObj
	 */
	private boolean commitRiskEngineProfile(final Analyzer analyzer,
			final Object updateState, final Fact factContainer, final Object policyResultObj) {
		// On success, the transaction id becomes the event reference id. On failure, a given
		// policy result is reset to NONE with no score, a marker rule name and an empty credential
		// list, and false is returned.
		Stopwatch stopwatch = new Stopwatch("Commiting risk engine " + analyzer.getClass());
		stopwatch.start();
		try {
			analyzer.commit(factContainer, updateState);
			stopwatch.stop();
			this.eventReferenceId = this.id;
			return true;
		}
		catch(Throwable e) {
			logger.error("Failed to commit profiles/events using analyzer " + analyzer + " because: " + e);
			if (policyResultObj != null) {
				// Callers that pass a policy result must pass a PolicyResultImpl, or this cast
				// fails.
				PolicyResultImpl policyResultImpl = (PolicyResultImpl) policyResultObj;

				policyResultImpl.setActionCode(ActionCode.NONE);
				policyResultImpl.setRiskScore(RSAScore.NO_SCORE.getScore());
				policyResultImpl.setFiredRuleName("Failed to commit profile/event.");
				policyResultImpl.setRequiredAcspList(new RequiredAcspList());
			}
			return false;
		}
	}
	/**
	 * Returns the analyzer's update state. On failure it returns null, which makes callers skip
	 * the commit, and it resets a given policy result to NONE the same way commitRiskEngineProfile
	 * does.
	 */
	private Object updateRiskEngineProfile(final Analyzer analyzer,
			final Object updateState, final Fact factContainer, final PolicyResult policyResultObj) {
		try {
			return analyzer.update(factContainer, updateState);
		}
		catch(Throwable e) {
			logger.error("Failed to commit profiles/events using analyzer " + analyzer + " because: " + e);
			if (policyResultObj != null) {
				PolicyResultImpl policyResultImpl = (PolicyResultImpl) policyResultObj;

				policyResultImpl.setActionCode(ActionCode.NONE);
				policyResultImpl.setRiskScore(RSAScore.NO_SCORE.getScore());
				policyResultImpl.setFiredRuleName("Failed to update profile/event.");
				policyResultImpl.setRequiredAcspList(new RequiredAcspList());
			}
			return null;
		}
	}
	public PolicyResult aggregatePolicies(final PolicyResult[] policyResultArray) {
		if(policyResultArray==null){
			return null;
		}
		// The first event's result becomes the transaction's result, and a null array or null
		// first entry gives null.
		PolicyResult finalPolicyResult = policyResultArray[0];
		if(finalPolicyResult==null){
			return null;
		}
		return finalPolicyResult;
	}
	/**
	 * Invoked from Constructor<br>
	 * Sets initial creation time for Transaction
	 */
	private void updateCreationTime(){ 
		// Same GMT clock as updateLastAccessedTime, so the two times are comparable.
		this.creationTime = DateTimeUtils.getCurrentTimeAsGMT().getTime();
		
	} 

	public List<PrimitiveFactContainer> getNotifications(){
		// Returns the field itself, which is cleared and refilled by each case-management
		// notification.
		return notifications;
	}

	private long creationTime = 0;
	private long lastAccessedTime = 0;
	/**
	 * Set by extendDeathTime to two minutes after the call.
	 */
	private long deathTime;                            //time at which this transaction expires

	private String id;                                 // the transactionId

	/**
	 * Set to the transaction id after any successful analyzer commit; null before that.
	 */
	private String eventReferenceId;
	private TransactionStatus transactionStatus;
	private RsaSession rsaSession;
	/**
	 * Futures of async analyzers, at the index of their analyzer in the list; null where the
	 * analyzer ran synchronously or was skipped.
	 */
	private List executingTaskList = new ArrayList(5);
        private String clientTransactionId;

	/**
	 * Passed to AnalyzerControlInspector: true in the notify routes, false in analyze routes.
	 */
	private static final Boolean CALC_RISK_SCORE_NOTIFY = true;
	public static final Boolean CALC_RISK_SCORE_ANALYZE = false;

	private List<PrimitiveFactContainer> notifications = new ArrayList<PrimitiveFactContainer>();

	private static Logger logger = Logger.getLogger(RsaTransactionImpl.class);
	
	//Fact for ChannelIndicator
	private ChannelIndicator channelIndicator;

        /**
         * Set true by a DENY policy result in getEventRiskPolicyResult.
         */
        private boolean denyPolicyOutcome = false;

	/**
	 * Get channel indicator for the current session
	 */
public ChannelIndicator getChannelIndicator(){
		return channelIndicator;
	}

	public RsaSession getRsaSession(){
		return this.rsaSession;
	}

	public void extendDeathTime(boolean isSessionTemporary) {
		int transactionTimeToLive = 120000;// milliseconds
		ApplicationConfigService configService = (ApplicationConfigService) GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class);
		updateLastAccessedTime();
		// Example: a current time of 1,000,000 ms gives a death time of 1,120,000 ms.
		this.deathTime = DateTimeUtils.getCurrentTimeAsGMT().getTime() + transactionTimeToLive;
		// Also records on the session whether it is temporary.
		rsaSession.setTemporary(isSessionTemporary);
	}
	
	public boolean isTimedout() {
		// Expiry is judged by the session's expiration time, not by deathTime.
		return (DateTimeUtils.getCurrentTimeAsGMT().getTime() > rsaSession.getSessionExpiration());
	}

        public boolean isDenyPolicyOutcome(){
                return this.denyPolicyOutcome;
        }

        public void setDenyPolicyOutcome(boolean isDeny){
                denyPolicyOutcome = isDeny;
        }

}
