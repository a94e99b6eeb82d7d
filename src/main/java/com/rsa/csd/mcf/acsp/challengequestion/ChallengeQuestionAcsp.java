package com.rsa.csd.mcf.acsp.challengequestion;

import com.taldania.PassMarkQuestion;
import com.taldania.api.UserStatus;
import com.taldania.config.PassMarkConfigException;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.config.lookup.ConfigLookupManager;
import com.taldania.impl.PassMarkChallengeQuestionsImpl;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.AppContext;
import com.taldania.utils.Utils;
import com.rsa.acsp.CallStatus;
import com.rsa.acsp.CallStatusCode;
import com.rsa.acsp.StatusDescription;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkChallengeQuestions;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.RsaSession;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.impl.RsaUserImpl;
import com.rsa.csd.mcf.acsp.AbstractAcsp;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.AcspFactList;
import com.rsa.csd.mcf.acsp.AcspStatus;
import com.rsa.csd.mcf.acsp.challengequestion.api.UserChallengeQuestionManager;
import com.rsa.csd.mcf.acsp.challengequestion.impl.SystemChallengeQuestionManagerImpl;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestion;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionActionType;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionActionTypeList;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionAuthResultPayload;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionChallengePayload;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionChallengeRequestPayload;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionConfig;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionDataPayload;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionGroupList;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionIdList;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionList;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionManagementRequestPayload;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionManagementResponsePayload;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionMatchResult;
import com.rsa.csd.mcf.payload.AuthStatusCode;
import com.rsa.csd.mcf.payload.AuthenticationResult;
import com.rsa.csd.mcf.payload.CredentialAuthResultPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusRequestPayload;
import com.rsa.csd.mcf.payload.CredentialAuthStatusResponsePayload;
import com.rsa.csd.mcf.payload.CredentialChallengePayload;
import com.rsa.csd.mcf.payload.CredentialChallengeRequestPayload;
import com.rsa.csd.mcf.payload.CredentialDataPayload;
import com.rsa.csd.mcf.payload.CredentialManagementRequestPayload;
import com.rsa.csd.mcf.payload.CredentialManagementResponsePayload;
import com.rsa.csd.mcf.payload.unsupported.UnsupportedAuthStatusResponsePayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This acsp imposes additional business rules for challenge/response management and authentication.
 * 
 */
public class ChallengeQuestionAcsp extends AbstractAcsp {
	static private Logger logger = Logger.getLogger(ChallengeQuestionAcsp.class);
	public String DEFAULT_QUESTION_ID = "Q0.0";
	private boolean initializedForUser; //flag for challenge/response operations.
	private PassMarkChallengeQuestions challengeQuestions;
	private UserChallengeQuestionManager userChallengeQuestionManager;
	private RsaSession session;
	private OrgName orgName;
	private GroupName groupName;  
	MCFConfigService configService;
	private Locale	locale;
	
	
	/**
	 * Resolves the challenge-question service from the application context; if no bean is
	 * registered, a default implementation is used so the field is never null after construction.
	 * Either instance is replaced once initialize() calls initChallengeQuestions with the org's
	 * configuration.
	 */
	public ChallengeQuestionAcsp() {
		initializedForUser = false;
		challengeQuestions = (PassMarkChallengeQuestions)AppContext.getOptionalBean("PassMarkChallengeQuestions");
		if(challengeQuestions == null) {
			challengeQuestions = new PassMarkChallengeQuestionsImpl();
		}
		additionalInfo = new ChallengeQuestionAcspAdditionalInfo();
	}


	/**
	 * retrieve the pre-localized/populated PassmarkChallenge Questions object in the runtime envirionment. 
	 * The localized PassMarkChallengeQuestions object is looked up from the config of the given org and group.
	 * @param orgName -- required
	 * @param groupName -- can be null
	 * @throws PassMarkException
	 */
	private void initChallengeQuestions ( OrgName orgName, GroupName groupName) 
	throws PassMarkConfigException, PassMarkException {
		// The config lookup is keyed by group and org together. A null groupName is passed through
		// as is, so the non-user initialize gets the org-level lookup.
		ConfigLookup configLookup = null;
		
		ConfigLookupManager cfgMgr = PassMarkSystemFactory.getInstance().getConfigLookupManager();
		configLookup = cfgMgr.getConfigLookup(new GroupKey(groupName, orgName));
		if(configLookup == null) {
			logger.error("configLookup is null, unable to retrive PassMarkChallengeQuestions");
			throw new PassMarkException("configLookup is null");
		}

		// This overwrites the instance set in the constructor. If the lookup returns null, the
		// method throws rather than falling back to the constructor's default, so a missing
		// configuration entry always fails initialization.
		challengeQuestions = (PassMarkChallengeQuestions)configLookup.lookupObject("PassMarkChallengeQuestions", null);

		if(challengeQuestions == null) {
			logger.error("Required Challenge Questions is missing from the configuration");
			throw new PassMarkException("Required Challenge Questions is missing from the configuration");
		}
	}
	
	/**
	 * use this method for non user based operations.
	 * @param orgName
	 * @param local
	 * @throws AcspException
	 */
	@Override
	public void initialize(String orgName, Locale local ) 
	throws AcspException {
		// This overload never sets initializedForUser. isInitialized() therefore stays false, and
		// authenticate, challenge and manage all refuse to run after only this call.
		this.locale = local;
		this.orgName = new OrgName(orgName);
		try {
			initChallengeQuestions(this.orgName, null);
		}
		//initChallengeQuestions can raise two types of exception; both are mapped to AcspException.
		catch (Exception e) {
			String msg = "ChallengeQuestionACSP:initialize encountered with exception "+e.getMessage();
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
			throw new AcspException(msg);
		}
	}

	
	/**
	 * use this method for user based operations (i.e. operations that require knowing the current user).
	 * 
	 * @param orgNameString -- org name
	 * @param groupNameString -- group name
	 * @param sessionId -- id of the cached RsaSession
	 * @param localeInit -- locale
	 * @throws  AcspException
	 */
	@Override
	public void initialize(String orgNameString, String groupNameString, String sessionId, Locale localeInit ) 
	throws AcspException {
		// Every failure in this block, including the AcspException thrown inside it, is caught
		// below and rethrown as a new AcspException carrying only the message text. Callers
		// therefore see one exception type with the cause dropped.
		try {
			this.locale = localeInit;
			this.orgName = new OrgName(orgNameString);
			this.groupName = new GroupName(groupNameString);
			
			// Questions are loaded before the session is checked. If the session id is invalid,
			// challengeQuestions has already been replaced, but initializedForUser stays false.
			initChallengeQuestions(this.orgName, this.groupName);
			
			RsaSystem pmSystem = PassMarkSystemFactory.getInstance();
			// get RsaSession from session cache
			session = pmSystem.getCachedSessionById(sessionId);
			if (session == null) {
				throw new AcspException ("Invalid session id supplied.");
			}
			RsaUserImpl rsaUserImpl =(RsaUserImpl) getRsaUserImpl();
			
			userChallengeQuestionManager = rsaUserImpl.getUserChallengeQuestionManager();
			
			if (userChallengeQuestionManager == null) {
				throw new AcspException("In the context of this session " + sessionId + " userChallengeQuestionManager has not " +
						"been set for user " + rsaUserImpl.getUserKey());
			}
				
			// Set only after the session, the user and the user's question manager have all been
			// resolved. It is the sole gate that isInitialized() reports.
			this.initializedForUser = true;
		}
		catch (Throwable e) {
			String msg = "ChallengeQuestionACSP:initialize encountered with exception "+e.getMessage();
			AlarmLogger.alarmEvent(AlarmLogger.PASSMARK, msg);
			throw new AcspException(msg);
		}
		
	}

	/**
	 * Generic acsp framework initialization; not supported by this acsp.
	 */
	@Override
	public void initialize(String orgName, String groupName, Object obtextSession, Locale locale) throws AcspException {
		// Always throws; only the two initialize overloads above are supported.
		throw new AcspException("This initislize method is unsupported.");
	}
	
	/**
	 * authenticate method for QuestionChallenge ACSP
	 * 
	 *  if there is only one question passed in the credentialDataPayload, it is handled as one of a sequence of
	 *  questions asked one by one.
	 */
	@Override
	public CredentialAuthResultPayload authenticate(CredentialDataPayload credentialDataPayload, String transactionId)
			throws AcspException {
		
		//get data from session before initializing
		this.locale = session.getLocale();
		this.orgName = session.getUserKey().getOrgName();
		this.groupName = session.getUser().getGroupName();
		
		ChallengeQuestionAuthResultPayload challQuesAuthRes = new ChallengeQuestionAuthResultPayload();
		// The status starts as ERROR and is only switched to SUCCESS at the end of the try block,
		// so any early exit leaves an error on the result.
		CallStatus callStatus = new CallStatus(CallStatusCode.ERROR, StatusDescription.NONE);
		challQuesAuthRes.setCallStatus(callStatus);
		
		ArrayList<Integer> failureCountArray = new ArrayList<Integer>(); 
		
		try {
			//make sure we have ACSP initialized already, which includes PassmarkChallengeQuestions already initizlized from the config.
			if (!isInitialized()) {
				throw new AcspException("Before call authenticate method always call Acsp initialization for System");
			}
			GroupKey groupKey = new GroupKey(groupName, orgName);
			//get the modified ChallengeQuestions objects based on orgname and groupname
			SystemChallengeQuestionManagerImpl sysChallengeQuestionManager = new SystemChallengeQuestionManagerImpl();
			// The question set used for matching comes from the org, group and locale, not from
			// the challengeQuestions field loaded at initialization.
			PassMarkChallengeQuestions passMarkChallengeQuestions = sysChallengeQuestionManager.getChallengeQuestions(orgName, groupName, locale);
			
			
			if (passMarkChallengeQuestions == null){
				throw new AcspException("failed to get challenge Questions  from Localed config  file.");
			}
			
			
			
			int matchCount = 0;
			int failCount = 0;
			AuthStatusCode authStatusCode = AuthStatusCode.FAIL;
			
			//get the MCF configService for orgName and groupName
			this.configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
			String regionContext = orgName.toString();
			// The region context is "org" or "org.group", for example "bank.retail". The group
			// part is added only when the group name is non-empty, and all thresholds below are
			// read in that context.
			if ((this.groupName != null ) && (StringUtils.isNotEmpty(this.groupName.toString()))) 
				regionContext = regionContext.concat(".").concat(this.groupName.toString());
			this.configService.setRegionContext(regionContext);
			
			
			
			// A score at or above this threshold counts as a match (compareTo >= 0), so a score
			// exactly equal to it passes.
			int acceptableMatchScore = this.configService.getAcceptableMatchScore();
			
			int acceptableMatchCount = this.configService.getAcceptableMatchCount();
			boolean rotateInSuccessAuth = this.configService.getRotateInSuccessAuth();
			boolean clearAllQuestionFailursBySuccessAuth = this.configService.getClearAllQuestionFailursBySuccessAuth();
			boolean sequentialQuestion = this.configService.getSequentialQuestion();
			
			PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();
			
			// Q0.0 is looked up only for the flow where the FI supplies the answer itself. A null
			// result is tolerated here and becomes an error only when an answer on file is
			// actually present.
			PassMarkQuestion defaultQuestion = (PassMarkQuestion)	
			    pmSystem.getConfigLookupManager().getConfigLookup(groupKey).lookupObject(this.DEFAULT_QUESTION_ID, this.locale, null);
			
			int risk = RSAScore.NO_SCORE.getScore();
			
			if(credentialDataPayload== null) {
				throw new AcspException("ChallengeQuestion authentication Credential Paylod is null.");
			}

			ChallengeQuestionDataPayload challengeQuestionDataPayload = (ChallengeQuestionDataPayload)credentialDataPayload;
			ChallengeQuestion[] challengeQuestionArray =challengeQuestionDataPayload.getChallengeQuestion();
			
			if(challengeQuestionArray== null || challengeQuestionArray.length== 0) {
				throw new AcspException("ChallengeQuestion[] authentication Credential Paylod is null.");
			}
			
			//throws AcspException if the questions don't match the ones the user was challenged with
			validateQuestionMatch(challengeQuestionArray);
			
			//validate there is no duplication
			validateQuestionDuplication(challengeQuestionArray);
			int challQuesArrSize = challengeQuestionArray.length; 
			int currQuestionFailures = 0;
			
			// check if the user is locked (if so then fail)
			UserStatus userStatus = this.session.getRsaUser().getStatus();
			// A locked user skips all matching and falls through to the all-fail branch. No
			// failure counts change and no rotation happens.
			boolean isLockedUser = userStatus.equals(UserStatus.LOCKOUT);
			
			if (userChallengeQuestionManager.isUserPersistent() && !isLockedUser) {
				//read from db (or cache) for questions and answers
				if (challQuesArrSize == 1) {		//ONLY ONE question at a time
					ChallengeQuestion challengeQuestion = challengeQuestionArray[0];
					if (challengeQuestion == null) {
						throw new AcspException("encountered a null challengeQuestion.");
					}
					String userAnswer = challengeQuestion.getUserAnswer();
					
					//		if the FI supplies the answer -> SO follow original flow of matching supplied answers
					// 					and not adjusting the failures' count.
					String fiAnswer = challengeQuestion.getActualAnswerOnFile();
					if (Utils.isNotNull(fiAnswer)) {
						if (defaultQuestion == null) {
							throw new AcspException("Default question Q0.0 is not defined in config file.");
						}
						// An answer on file is accepted only against the default question id, so
						// an FI answer can never be scored against a user's stored question.
						if (!DEFAULT_QUESTION_ID.equals(challengeQuestion.getQuestionId())) {
							throw new  AcspException("Since answer on file is supplied, the provided question id should match " +
								"the default question id Q0.0.");
						}
						
						RSAScore matchScore = passMarkChallengeQuestions.getAnswerMatchScore(defaultQuestion, fiAnswer, userAnswer);
						
						if (matchScore != null && (matchScore.compareTo(new RSAScore (acceptableMatchScore)) >= 0)) {
							matchCount++;
						} else {
							failCount++;
						}						
					} else { //answer not supplied by FI->> SO READ THE ANSWER FROM THE DB.
					
						// if the question id is provided, then use the question id and ignore the question text.
						//question id and question text in challengeQuestion might not match.
						String questionId = challengeQuestion.getQuestionId();
						String rightAnswer = null;
						PassMarkQuestion passmarkQuestion = null;
						
						// An explicit question id takes precedence. Any question text in the
						// payload is ignored, and the two may disagree.
						if (Utils.isNotNull(questionId)) {
							//questionId is an optional field of ChallengeQuestion.
							passmarkQuestion = passMarkChallengeQuestions.getQuestion(questionId);
							if (passmarkQuestion == null) {
								throw new AcspException("Invalid question id provided: "+questionId);
							}
							rightAnswer = userChallengeQuestionManager.getUserAnswer(questionId);
						} else {
							//if question id is not supplied, then get the current question.
							ChallengeQuestion currentChallengeQuestion = 
								userChallengeQuestionManager.getCurrentUserQuestionAndAnswer();
							if (currentChallengeQuestion ==null) {
								throw new AcspException("user has no questions and answers selected.");
							}							
							
							questionId = currentChallengeQuestion.getQuestionId();
							passmarkQuestion = passMarkChallengeQuestions.getQuestion(questionId);
							if (passmarkQuestion == null) {
								throw new AcspException("Invalid question id exists in users question list.");
							}
							rightAnswer = currentChallengeQuestion.getActualAnswer();
						}
						
						// A null score counts as a failure, the same as a score below the
						// threshold.
						RSAScore matchScore = passMarkChallengeQuestions.getAnswerMatchScore(passmarkQuestion, rightAnswer, userAnswer);
						
						if (matchScore != null && (matchScore.compareTo(new RSAScore (acceptableMatchScore)) >= 0)) {
							matchCount++;
							//if correct, clear individual question failure count
							userChallengeQuestionManager.clearQuestionFailureCounts(questionId);
						} else {
							failCount++;			
							userChallengeQuestionManager.incrementQuestionFailureCount(questionId);
							
							// In sequential mode the failures that drive rotation are those of the
							// user's current (next-to-ask) question, which may differ from the
							// question that was just answered.
							if(sequentialQuestion)	{ 	//failures of the current (next to ask) user question
								String firstQuestionId = userChallengeQuestionManager.getCurrentUserQuestionAndAnswer().getQuestionId();
								currQuestionFailures = 
								  userChallengeQuestionManager.getQuestionFailureCount(firstQuestionId);
							}else {
								currQuestionFailures = 
								  userChallengeQuestionManager.getQuestionFailureCount(questionId);
							}
						}

					}
				} else { 	//MORE THAN one question at a time 
					// This is set once the first FI-answered question is seen. Any later question
					// without an answer on file is then rejected, so FI answers and stored answers
					// cannot be mixed. The check depends on order: a stored-answer question that
					// comes before an FI one is not caught.
					boolean fiSuppliesAnswers = false;
					List userQuestions = null;
					if (sequentialQuestion) {
						// In sequential mode the user's first N questions are fetched so that
						// failure counts can be read by position i rather than by the submitted
						// id.
						userQuestions = 
							userChallengeQuestionManager.getUserQuestionsAndAnswers(null, challQuesArrSize, false);
					}
					for(int i=0; i<challQuesArrSize; i++) {
						ChallengeQuestion challengeQuestion = challengeQuestionArray[i];
						if(challengeQuestion== null) {
							throw new AcspException("encountered a null challengeQuestion in position "+i);
						}
						
						String userAnswer = challengeQuestion.getUserAnswer();
						String questionId = challengeQuestion.getQuestionId();
					
						int failCountforQuestion = 0;
						
					//		if the FI supplies the answer -> SO follow original flow of matching supplied answers
					// 					and not adjusting the failures' count.
						String fiAnswer = challengeQuestion.getActualAnswerOnFile();
						if (Utils.isNotNull(fiAnswer)) {
							fiSuppliesAnswers = true;
							if (defaultQuestion == null) {
								throw new AcspException("Default question Q0.0 is not defined in config file.");
							}
							if (!this.DEFAULT_QUESTION_ID.equals(challengeQuestion.getQuestionId())) {
								throw new  AcspException("Since answer on file is supplied, the provided question id should match " +
									"the default question id Q0.0.");
							}
							
							RSAScore matchScore = passMarkChallengeQuestions.getAnswerMatchScore(defaultQuestion, fiAnswer, userAnswer);
							
							if (matchScore != null && (matchScore.compareTo(new RSAScore (acceptableMatchScore)) >= 0)) {
								matchCount++;
							} else {
								failCount++;
							}		
						} else { //does NOT have answers from FI
							if (fiSuppliesAnswers) {//i.e., at least one question has this answer
								throw new AcspException("Actual answers can be supplied by FI or read from DB but not both.");
							}
							String rightAnswer = null;
							PassMarkQuestion passmarkQuestion = null;
							if (Utils.isNull(questionId)) {
								throw new AcspException("no question id provided.");
							} 
							passmarkQuestion = passMarkChallengeQuestions.getQuestion(questionId);
							if (passmarkQuestion == null) {
								throw new AcspException("Invalid question id exists in users question list.");
							}
							// Unlike the single-question path, a correct answer here does not
							// clear that question's failure count.
							rightAnswer = userChallengeQuestionManager.getUserAnswer(questionId);	
							RSAScore matchScore = passMarkChallengeQuestions.getAnswerMatchScore(passmarkQuestion, rightAnswer, userAnswer);
							if (matchScore != null && (matchScore.compareTo(new RSAScore (acceptableMatchScore)) >= 0)) {
								matchCount++;					
							} else {
								failCount++;
								userChallengeQuestionManager.incrementQuestionFailureCount(questionId);						
							}
						}
						
						if(sequentialQuestion) 	{ 
							ChallengeQuestion pmQues = (ChallengeQuestion)userQuestions.get(i);
							failCountforQuestion = userChallengeQuestionManager.getQuestionFailureCount(pmQues.getQuestionId());
							failureCountArray.add(failCountforQuestion);
						}else {
							failCountforQuestion = userChallengeQuestionManager.getQuestionFailureCount(questionId);
							failureCountArray.add(failCountforQuestion);
						}
					} // end of per-question comparison loop
					
					
					// currQuestionFailures becomes the highest per-question count collected. For
					// example, counts [1, 3, 2] give 3, and that value is passed to
					// applyQuestionRotation on failure.
					for(int i=0; i< failureCountArray.size(); i++) {
						int number = failureCountArray.get(i);
						currQuestionFailures = (number >= currQuestionFailures)?number :currQuestionFailures;
					}
				}
				
				// A single question is always judged on its own, so the configured count is
				// overridden.
				if(challQuesArrSize == 1)
					acceptableMatchCount = 1;	//will always be one, since its questions are asked one by one
				
				// For example, with acceptableMatchCount 2, three answers that score match, fail,
				// match succeed overall even though one failed.
				if(matchCount>= acceptableMatchCount) { //SUCCESS 
					authStatusCode = AuthStatusCode.SUCCESS;
					risk= RSAScore.MIN_SCORE.getScore();
					if(clearAllQuestionFailursBySuccessAuth)
						userChallengeQuestionManager.clearQuestionFailureCounts();
					if(rotateInSuccessAuth) {
						userChallengeQuestionManager.rotateQuestions(challengeQuestionArray.length);
					}
				}else {	//OVERALL FAIL 
					authStatusCode = AuthStatusCode.FAIL;
					risk= RSAScore.MAX_SCORE.getScore();
					// Rotation on failure depends on the worst failure count seen, which is
					// computed only in the persistent, unlocked branch.
					userChallengeQuestionManager.applyQuestionRotation(currQuestionFailures, challengeQuestionArray.length);
				}
			} else { 
				// not a persistent user, or the user is locked
				risk= RSAScore.MAX_SCORE.getScore();	// max risk causes a failed authentication
				// Every submitted question is reported as failed with maximum risk, but the call
				// status is still SUCCESS because this is an auth result, not an error.
				failCount = challQuesArrSize; 		// set all to Fail (total number of questions)
				matchCount = 0;
			}

			ChallengeQuestionMatchResult challQuesMatchResult =new ChallengeQuestionMatchResult();
			challQuesMatchResult.setFailCount(failCount);
			challQuesMatchResult.setMatchCount(matchCount);

			challQuesAuthRes.setChallengeQuestionMatchResult(challQuesMatchResult);
			AuthenticationResult authenticationResult =new AuthenticationResult();
			authenticationResult.setRisk(risk);
			authenticationResult.setAuthStatusCode(authStatusCode);
			challQuesAuthRes.setAuthenticationResult(authenticationResult);

			callStatus.setStatusCode(CallStatusCode.SUCCESS);
			callStatus.setStatusDescription(StatusDescription.NONE);
			challQuesAuthRes.setCallStatus(callStatus);
			
		}
		catch (Throwable e) {
			String msg = "ChallengeQuestionAcsp authenticate method encountered with exception:" + e.getLocalizedMessage();
			logger.error(msg,e);
			callStatus.setStatusCode(CallStatusCode.ERROR);
			callStatus.setStatusDescription(new StatusDescription(msg));

			AuthenticationResult authenticationResult = new AuthenticationResult();
			// Risk 0 on an error is distinct from the MIN/MAX scores used for real outcomes;
			// together with the ERROR call status it marks the failure as technical.
			authenticationResult.setRisk(0);
			authenticationResult.setAuthStatusCode(AuthStatusCode.FAIL);
			challQuesAuthRes.setAuthenticationResult(authenticationResult);
		}
		return challQuesAuthRes;	
	}

	@Override
	public CredentialChallengePayload challenge(CredentialChallengeRequestPayload credentialChallengeRequestPayload, String transactionId)
			throws AcspException { 
		ChallengeQuestionChallengePayload challQuesChallPayload = new ChallengeQuestionChallengePayload();
		CallStatus callStatus = new CallStatus(CallStatusCode.ERROR, StatusDescription.NONE);
		challQuesChallPayload.setCallStatus(callStatus);


		try {
			//make sure we have ACSP initialized already, which includes PassmarkChallengeQuestions already initizlized from the config.
			if (!isInitialized()) {
				throw new AcspException("Before call authenticate method always call Acsp initialization for user");
			}
			//make sure the challenge request payload is not null
			ChallengeQuestionChallengeRequestPayload challQuesChallReqPayload = (ChallengeQuestionChallengeRequestPayload) credentialChallengeRequestPayload;
			if(challQuesChallReqPayload == null){
				throw new AcspException("ChallengeQuestion  challenge request Paylod is null.");
			}

			//see what is the total number of questions
			int numberOfQuestions = challQuesChallReqPayload.getNumberOfQuestion();
			//see what questions should be excluded.
			ChallengeQuestionIdList excludeList = challQuesChallReqPayload.getExcludeQuestions();

			//retrieve the questions of the user.
			boolean includeAnswers = false;
			// Answers are never requested here, so the challenge payload exposes only ids and
			// text.
			List userQuestions = 
					userChallengeQuestionManager.getUserQuestionsAndAnswers(excludeList, numberOfQuestions, includeAnswers);
			//      user couldn't provide questions because of the business rule
			if (userQuestions == null){
				throw new AcspException("User has no questions set that can match the given config criteria.");
			}
			else if (numberOfQuestions > userQuestions.size()) {
				//fall back to the number of questions user has selected rather than the questions asked
				if (logger.isDebugEnabled()) logger.debug("number of questions asked is greater than number of questions user has, " +
					"falling back to the number of questions user has: " + numberOfQuestions);
				// The count is capped at what the user has. The debug message above prints the
				// requested count before this cap is applied.
				numberOfQuestions = userQuestions.size();
			}
			ChallengeQuestion challQuestionDataArr[] = null;
			
			challQuestionDataArr = new ChallengeQuestion[numberOfQuestions];
			
			List<String> questionIds = new ArrayList<String>(); 
			//convert the user's questions to the generic payload objects, without answers
			for(int i=0; i<numberOfQuestions; i++){
				challQuestionDataArr[i] = new ChallengeQuestion();
				ChallengeQuestion pmQues = (ChallengeQuestion)userQuestions.get(i);
				challQuestionDataArr[i].setQuestionId(pmQues.getQuestionId());
				challQuestionDataArr[i].setQuestionText(pmQues.getQuestionText());
				questionIds.add(pmQues.getQuestionId());
			}
			// The issued ids are stored so that authenticate can require exactly this set back.
			// With no ids, nothing is stored, and authenticate then demands an answer on file
			// instead.
			if (!questionIds.isEmpty()) {
				((ChallengeQuestionAcspAdditionalInfo)additionalInfo).setQuestionIds(questionIds);
			}
			ChallengeQuestionList challQuesList = new ChallengeQuestionList();
			challQuesList.setChallengeQuestion(challQuestionDataArr);
			challQuesChallPayload.setChallengeQuestions(challQuesList);
			callStatus.setStatusCode(CallStatusCode.SUCCESS);
			callStatus.setStatusDescription(StatusDescription.NONE);
			challQuesChallPayload.setCallStatus(callStatus);
		}
		catch (Throwable e) {
			String msg = "ChallengeQuestionAcsp challenge method encountered with exception: "+e.getMessage();
			logger.error(msg,e);
			callStatus.setStatusCode(CallStatusCode.ERROR);
			callStatus.setStatusDescription(new StatusDescription(msg));
		}
		return challQuesChallPayload;	
	}

	/**
	 * Clears all per-user state and marks the instance destroyed. A later call needs initialize
	 * again, since isInitialized() becomes false.
	 */
	@Override
	public void destroy() throws AcspException {
		this.challengeQuestions = null;
		this.userChallengeQuestionManager = null;
		this.session = null;
		this.orgName = null;
		this.groupName = null;
		this.locale = null;
		this.initializedForUser = false;
		this.destroyed = true;
	}

	@Override
	public AcspFactList getAcspFactList() throws AcspException {
		return null;
	}

	@Override
	public CredentialAuthStatusResponsePayload getAuthStatus(
			CredentialAuthStatusRequestPayload credentialAuthStatusRequestPayload, String transactionId)
			throws AcspException {
		
		UnsupportedAuthStatusResponsePayload credAuthStat = 
				new UnsupportedAuthStatusResponsePayload();
		return credAuthStat;
	}

	@Override
	public boolean isAvailableForAuth() throws AcspException {
		return true;
	}

	@Override
	public boolean isAvailableForManagement() throws AcspException {
		return true;
	}

	@Override
	public CredentialManagementResponsePayload manage(CredentialManagementRequestPayload credentialManagementRequestPayload,
			String transactionId) throws AcspException {
		ChallengeQuestionManagementResponsePayload challMngResponsePayload = new ChallengeQuestionManagementResponsePayload();
		CallStatus callStatus = new CallStatus(CallStatusCode.ERROR, StatusDescription.NONE);
		challMngResponsePayload.setCallStatus(callStatus);

		try {
			//make sure we have ACSP initialized already, which includes PassmarkChallengeQuestions already initizlized from the config.
			if (!isInitialized()) {
				throw new AcspException("Challenge question ACSP has not been initialized yet.");
			}
			ChallengeQuestionManagementRequestPayload challMngReqtPayload = (ChallengeQuestionManagementRequestPayload )credentialManagementRequestPayload;
			ChallengeQuestionActionTypeList mngActionTypeList = challMngReqtPayload.getActionTypeList();

			if(mngActionTypeList== null || mngActionTypeList.size()== 0){
				logger.debug("ActionTypeList in ChallengeQuestionManagementRequestPayload is null");
				callStatus.setStatusCode (CallStatusCode.SUCCESS);
				callStatus.setStatusDescription(StatusDescription.NO_ACTION_SPECIFIED);
                assert session != null;
                assert session.getUserKey() != null;
                // An empty action list is a successful no-op. The account id is always set here,
                // regardless of the unenrolled-user setting used by setAcspAccountId.
                challMngResponsePayload.setAcspAccountId(session.getUserKey().toString());
				return challMngResponsePayload;
			}
			// Only one action is allowed. The loop below therefore runs at most once, and GET is
			// handled after the loop.
			if (mngActionTypeList.size()>1) {
				throw new AcspException("ChallengeQuestion Acsp can only handle one action at a time");
			}
			int mngActionListSize = mngActionTypeList.size();
			ChallengeQuestionGroupList challQuesGroupList = null;
			ChallengeQuestionList challQuesDataList = new ChallengeQuestionList();
			boolean isGet = false;
			isEnrollmentRequired = true;
			for (int i=0; i<mngActionListSize; i++) {	
				if (mngActionTypeList.exist(ChallengeQuestionActionType.BROWSE_QUESTION)) {
					ChallengeQuestionConfig challQuesConfig = challMngReqtPayload.getChallengeQuestionConfig();
					//return all questions based on a given configuration
					challQuesGroupList = userChallengeQuestionManager.browseQuestions(challQuesConfig, this.groupName);
					challMngResponsePayload.setBrowsableChallQuesGroupList(challQuesGroupList);
                    // A browse or get counts as a read, so enrollment is not flagged as required
                    // and the account id may be withheld for unenrolled users.
                    isEnrollmentRequired = false;
                    isGet = true;
				}
				
				if (mngActionTypeList.exist(ChallengeQuestionActionType.SET_USER_QUESTION)) {
					//set user questions - will override previously set questions and add the new questions.
					ChallengeQuestionList cqList = challMngReqtPayload.getChallengeQuestionList();
					if (cqList==null) {
						throw new AcspException ("Set_USER_QUESTION should not be called with a null ChallengeQuestionList.");
					}
					
					ChallengeQuestion[] cqArray = cqList.getChallengeQuestion();
					
					if (cqArray==null || cqArray.length==0) {
						throw new AcspException ("Set_USER_QUESTION should not be called with a null ChallengeQuestionList .");
					}
					List questionList = new ArrayList ();
					for (int j=0; j<cqArray.length; j++) {
						questionList.add(cqArray[j]);
					}
					//the second boolean parameter indicates "not just to append (add) questions to existing"
					userChallengeQuestionManager.addUserQuestionsAndAnswers(questionList, false);
				}
				
				if (mngActionTypeList.exist(ChallengeQuestionActionType.ADD_USER_QUESTION)) {
					//add user questions to the previously set questions.
					ChallengeQuestionList cqList = challMngReqtPayload.getChallengeQuestionList();
					if (cqList==null) {
						throw new AcspException ("Set_USER_QUESTION should not be called with a null ChallengeQuestionList.");
					}
					
					ChallengeQuestion[] cqArray = cqList.getChallengeQuestion();
					
					if (cqArray==null || cqArray.length==0) {
						throw new AcspException("Set_USER_QUESTION should not be called with a null ChallengeQuestionList .");
					}
					
					List questionList = new ArrayList();
					for (int j=0; j<cqArray.length; j++) {
						questionList.add(cqArray[j]);
					}
					//the second boolean parameter indicates APPEND (add) questions to existing
					userChallengeQuestionManager.addUserQuestionsAndAnswers(questionList, true);
				}
			}
			
			if (mngActionTypeList.exist(ChallengeQuestionActionType.GET_USER_QUESTION)) {

				ChallengeQuestionConfig challengeQuestionConfig = challMngReqtPayload.getChallengeQuestionConfig();
				// -1 is passed when no config is given. Whatever the manager returns, the loop
				// uses the size of the returned list.
				int numberOfQuestions = -1;
				boolean includeAnswers = true;
				ChallengeQuestionIdList excludeList = null;
				if(challengeQuestionConfig != null) {
					excludeList = challengeQuestionConfig.getExcludeQuestionList();
					numberOfQuestions = challengeQuestionConfig.getQuestionCount();
				}				
				//return all user selected questions that match the user config criteria.
				List userQuestions = userChallengeQuestionManager.getUserQuestionsAndAnswers(excludeList, numberOfQuestions, includeAnswers);
				if (userQuestions == null) {
					numberOfQuestions = 0;
				} else {
					numberOfQuestions = userQuestions.size();
				}				
				
				ChallengeQuestion challQuestionDataArr[] = new ChallengeQuestion[numberOfQuestions];
				for(int i=0; i<numberOfQuestions; i++){
					challQuestionDataArr[i] = new ChallengeQuestion();
					ChallengeQuestion pmQues = (ChallengeQuestion)userQuestions.get(i);
					challQuestionDataArr[i].setQuestionId(pmQues.getQuestionId());
					challQuestionDataArr[i].setQuestionText(pmQues.getQuestionText());
					// Answers are included only for persistent users, even though includeAnswers
					// is requested as true.
					if (userChallengeQuestionManager.isUserPersistent()) {
						challQuestionDataArr[i].setActualAnswer(pmQues.getActualAnswer());
					}
				}
				
				challQuesDataList.setChallengeQuestion(challQuestionDataArr);
				challMngResponsePayload.setUserChallQuesDataList(challQuesDataList);
                isEnrollmentRequired = false;
                isGet = true;
			}
            assert session != null;
            assert session.getUserKey() != null;
            setAcspAccountId(challMngResponsePayload, isGet);

			callStatus.setStatusCode(CallStatusCode.SUCCESS);
		}catch (Throwable e) {
			String msg = "ChallengeQuestionACSP.manage method encountered with exception "+e.getMessage();
			logger.error(msg,e);
			callStatus.setStatusCode(CallStatusCode.ERROR);
			callStatus.setStatusDescription(new StatusDescription(msg));
		}
		return challMngResponsePayload;
	}

	@Override
	public AcspStatus getStatus() throws AcspException {
		return null;
	}

	@Override
	public boolean isDestroyed() {
		return this.destroyed;
	}

	@Override
	public boolean isInitialized() {
		return this.initializedForUser;
	}

	@Override
	public String toString() {
		return "";
	}
	
	private RsaUserImpl getRsaUserImpl() throws AcspException {
		if (this.session == null) {
			throw new AcspException("session is not set yet.");
		}
		
		RsaUserImpl rsaUserImpl =(RsaUserImpl) this.session.getRsaUser();
		if (rsaUserImpl == null) {
			throw new AcspException("No user exists in the context of this session: " + this.session.getID());
		}
		
		return rsaUserImpl;
	}
	
	/**
	 * Uses a set of ids, so a second null id also counts as a duplicate. A null element in the
	 * array would throw NullPointerException here.
	 */
	private void validateQuestionDuplication(ChallengeQuestion[] challengeQuestionArray) throws AcspException {
		if (challengeQuestionArray != null) {
			Collection<String> questionIds = new HashSet<String>();
			for (ChallengeQuestion challengeQuestion : challengeQuestionArray) {
				String questionId = challengeQuestion.getQuestionId();
				if (questionIds.contains(questionId)) {
					throw new AcspException("encountered a duplicate question : " + questionId);
				}
				questionIds.add(questionId);
			}
		}
	}
	
	/**
	 * Validate that the questions the user was previously challenged with are included in the payload, and vice-versa.
	 * If the user was not previously challenged, the first question must carry both the answer on file and the user answer.
	 * @param challengeQuestionArray array that comes in the payload
	 * @throws AcspException when there is a mismatch in questions
	 */
	private void validateQuestionMatch(ChallengeQuestion[] challengeQuestionArray) throws AcspException {
		// Two modes. If challenge() recorded ids, the payload must contain exactly that id set in
		// either direction. Otherwise the first question must carry a non-blank answer on file and
		// a non-blank user answer.
		if (challengeQuestionArray != null && additionalInfo != null) {
			List<String> storedQuestionIds = 
				((ChallengeQuestionAcspAdditionalInfo)additionalInfo).getQuestionIds();
			if (storedQuestionIds != null) { 
				List <String> questionIds = new ArrayList<String>();
				for (ChallengeQuestion challengeQuestion : challengeQuestionArray) {
					questionIds.add(challengeQuestion.getQuestionId());
				}
				compareQuestions(storedQuestionIds, questionIds);
			} else { 
				String actualAnswer = null;
				String userAnswer = null;
				if (challengeQuestionArray.length > 0) {
					ChallengeQuestion cq = challengeQuestionArray[0];
					actualAnswer = cq.getActualAnswerOnFile() ;
					userAnswer = cq.getUserAnswer();
				}
				if (actualAnswer == null || userAnswer == null || actualAnswer.trim().equalsIgnoreCase("") || 
				                                             userAnswer.trim().equalsIgnoreCase("")) {
					throw new AcspException("the user was not previously challenged");
				}
			}
		}
	}

	/**
	 * Both directions are checked with list containment. Duplicates are not caught here;
	 * validateQuestionDuplication handles that separately.
	 */
	private void compareQuestions(List<String> storedQuestionIds,
			List<String> questionIds) throws AcspException {
		for (String storedQuestionId : storedQuestionIds) {
			if (!questionIds.contains(storedQuestionId)) {
				throw new AcspException(
					"question: " + storedQuestionId + " (the user was previously challenged with) " +
					"is not included in the challenge question payload");
			}
		}
		for (String questionId : questionIds) {
			if (!storedQuestionIds.contains(questionId)) {
				throw new AcspException(
					"question: " + questionId + " in the challenge question payload doesn't " +
					"match any question the user was previously challenged with");
			}
		}
	}

	@Override
	public boolean isEnrollmentRequired() {
		return isEnrollmentRequired;
	}

    /**
     * Sets the acsp id of the user on the response. If returnAcspIdForUnenrolledUser is false, the id is
     * always set; if it is true, the id is not set on a GET operation for a user without an acsp account id.
     * @param response ChallengeQuestionManagementResponsePayload that needs to be returned to the SDK
     * @param isGetOperation indicating if the operation has being GET or not; (boolean)
     */
    protected void setAcspAccountId(ChallengeQuestionManagementResponsePayload response, boolean isGetOperation) {
        MCFConfigService configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
        assert getAcspMetadata() != null;
        // The id is withheld only when the setting is on, the metadata has no account id, and the
        // operation is a GET. In every other case it is set.
        if (!configService.getReturnAcspIdForUnenrolledUser() || getAcspMetadata().getAcspAccountId() != null || !isGetOperation) {
            response.setAcspAccountId(session.getUserKey().toString());
        }
    }
	
	private boolean destroyed = false;
    protected boolean isEnrollmentRequired = true;
}
