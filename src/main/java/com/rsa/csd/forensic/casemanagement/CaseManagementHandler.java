package com.rsa.csd.forensic.casemanagement;

import com.taldania.api.PolicyResult;
import com.taldania.utils.DateTimeUtils;
import com.rsa.csd.api.event.notification.NotificationReason;
import com.rsa.csd.api.facts.PrimitiveFact;
import com.rsa.csd.dao.hibernate.domain.EventNotification;
import com.rsa.csd.impl.event.notification.EventNotificationServiceDBImpl;
import com.rsa.unified.entities.policymanager.enums.Action;

import java.util.Date;

/**
 * Decides whether a case is created for an analyzed or reaped transaction and records it as an
 * event notification.
 */
public class CaseManagementHandler {

	public static final String REVIEW = "REVIEW";
	
	public static final String CHALLENGE = "CHALLENGE";

	/**
	 * Create a case when an action outcome for case creation is defined or
	 * the transaction is under review. No case is created when the action
	 * type is a challenge and the outcome is OnFailure or OnSuccess.
	 * @param policyResult
	 * @param trxId
	 * @param actionTypeFact
	 * @param eventDateFact
	 * @return true if case creation was skipped for a challenged transaction; otherwise false
	 */
	public static boolean createCaseForAnalyze(PolicyResult policyResult,
			String trxId, 
			PrimitiveFact actionTypeFact,
			PrimitiveFact eventDateFact) {

		Action.ActionOutcome actionOutcome = policyResult.getActionOutcomeForCaseCreation();
		
		if (actionOutcome == null) {
			// The test outcome is the fallback, used only when no live outcome for case creation
			// is defined.
			actionOutcome = policyResult.getTestActionOutcomeForCaseCreation();
		}
		// A case is considered when an outcome exists or the action type is REVIEW, even with no
		// outcome.
		if ( actionOutcome!=null || (actionTypeFact !=null && CaseManagementHandler.REVIEW.equals(actionTypeFact.getValue())) ) {
			NotificationReason reason = NotificationReason.EVENT;
			
			// skip case creation for challenged transactions
			if (actionOutcome == Action.ActionOutcome.ON_FAILURE &&
				actionTypeFact != null &&
				CaseManagementHandler.CHALLENGE.equals(actionTypeFact.getValue())) {
				// A challenge with an ON_FAILURE or ON_SUCCESS outcome returns true without a
				// case; other outcomes on a challenge still create one.
				return true;			
			} 
			else if (actionOutcome != null) {
				if (actionOutcome == Action.ActionOutcome.ON_SUCCESS &&
					actionTypeFact != null &&
					CaseManagementHandler.CHALLENGE.equals(actionTypeFact.getValue())) {
					return true;
				}
			}			

			Date eventDate = null;

			// A given event date is converted to GMT, while the fallback current time is used
			// unconverted, unlike the reaper path.
			if (eventDateFact != null)
				eventDate = DateTimeUtils.toGMTDate((Date)eventDateFact.getValue());
			else
				eventDate = new Date();

			createCase(reason, trxId, eventDate);
		}
		return false;
	}

	
	/**
	 * Create a pending case from the reaper.
	 * @param trxId
	 * @param eventDate
	 * @return the created event notification
	 */
	public static EventNotification createCaseForReaper(String trxId, Date eventDate) {

		Date eventDateDB = null;
		// Here the reverse holds: a given date is stored as is and only the current time fallback
		// is converted to GMT.
		if (eventDate != null)
			eventDateDB = eventDate;
		else
			eventDateDB = DateTimeUtils.toGMTDate(new Date());
		
		// Reaper cases are always recorded with reason PENDING, never EVENT.
		return createCase(NotificationReason.PENDING, trxId, eventDateDB);
	}


	private static EventNotification createCase(NotificationReason reason, String eventId, Date eventDate) {
		return EventNotificationServiceDBImpl.notify(eventId, reason, eventDate);

	}
}
