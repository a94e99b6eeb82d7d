package com.rsa.csd.mcf.acsp.challengequestion.impl;

import com.taldania.PassMarkQuestion;
import com.taldania.challenge.QuestionGroup;
import com.taldania.config.bean.ClassFreeConfigs;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.security.UserChallenge;
import com.taldania.utils.Utils;
import com.taldania.validator.Validator;
import com.rsa.csd.api.GroupKey;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.PassMarkChallengeQuestions;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaException;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.mcf.acsp.AcspException;
import com.rsa.csd.mcf.acsp.challengequestion.api.UserChallengeQuestionManager;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestion;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionConfig;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionGroup;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionGroupList;
import com.rsa.csd.mcf.acsp.challengequestion.payload.ChallengeQuestionIdList;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Wraps one user's UserChallenge and exposes question/answer selection, browsing, rotation and
 * failure counts; state lives in the wrapped challenge, so an instance is tied to a single user,
 * org and group.
 */
public class UserChallengeQuestionManagerImpl implements UserChallengeQuestionManager
{
    private static Logger logger = Logger.getLogger(UserChallengeQuestionManagerImpl.class);

    /**
     * The constructor always replaces this instance, so the initializer only matters if a subclass
     * or reflection bypasses the constructor.
     */
    private UserChallenge challenge = new UserChallenge();

    private String username;

    private GroupName groupName;

    private OrgName orgName;

    private boolean persistent;

    private Locale userLocale;

    private PassMarkChallengeQuestions passMarkChallengeQuestions;
	MCFConfigService configService;

    public UserChallengeQuestionManagerImpl(boolean persistentUser, UserKey userKey, UserChallenge userChallenge,
            GroupName groupName, Locale locale,String mockRotateIdentication) throws Exception
    {
        if (userChallenge == null)
        {
            throw new RsaException("Supplied userChallenge is null.");
        }

        this.userLocale = locale;

        this.challenge = userChallenge;

        // This dereferences userKey before the null check below, so a null userKey fails here with
        // a NullPointerException rather than leaving orgName unset.
        this.challenge.setUserOrg(userKey.getOrgName().toString());

        this.groupName = groupName;

        if (userKey != null)
        {
            this.orgName = userKey.getOrgName();

            if (userKey.getUserName() != null)
            {
                this.username = userKey.getUserName().toString();
                /*
                 * Make the username unique for each rotation user.
                 */                
                if(mockRotateIdentication!=null)
                	username += mockRotateIdentication;

            }
        }

        SystemChallengeQuestionManagerImpl sysChallengeQuestionManager = new SystemChallengeQuestionManagerImpl();

        // The question catalogue is loaded once per instance for the org, group and locale; later
        // calls use this snapshot, even if browseQuestions changes groupName.
        this.passMarkChallengeQuestions = sysChallengeQuestionManager.getChallengeQuestions(this.orgName, this.groupName,
                this.userLocale);

        if (this.passMarkChallengeQuestions == null)
        {
            throw new AcspException("failed to get challengeMgr from configs.");
        }

        // Must run after passMarkChallengeQuestions is loaded, because a non-persistent user
        // immediately builds fake questions from that catalogue.
        setUserPersistent(persistentUser);

    }

    /**
     * Add user's questions and answers to a UserChallenge object.
     * 
     * @param challengeQuestionList
     *            list of ChallengeQuestion to be added.
     * @param addFlag
     *            user supplied questions will be added along to the existing user questions
     * 
     * @throws RsaException
     */
    @Override
    public void addUserQuestionsAndAnswers(List challengeQuestionList, boolean addFlag) throws RsaException
    {
        try
        {
            // check
            if (challengeQuestionList == null || challengeQuestionList.isEmpty())
            {
                throw new RsaException("passed question list is null or empty.");
            }

            List newQuestionsList = null;
            List newAnswersList = null;

            // With addFlag the lists from the challenge are copied before any change, so a failure
            // leaves the stored lists untouched; the length checks below restore the old values.
            List oldQuestionsList = challenge.getQuestions();
            List oldAnswersList = challenge.getAnswers();
            if (addFlag && oldQuestionsList != null && oldAnswersList != null)
            {
                newQuestionsList = new ArrayList(oldQuestionsList);
                newAnswersList = new ArrayList(oldAnswersList);
            }
            else
            {
                newQuestionsList = new ArrayList();
                newAnswersList = new ArrayList();
            }

            // go through the list and populate the UserChallenge attrs
            for (int i = 0; i < challengeQuestionList.size(); i++)
            {
                ChallengeQuestion challengeQuestion = (ChallengeQuestion) challengeQuestionList.get(i);

                if (challengeQuestion == null)
                {
                    throw new RsaException("A null challengequestion is present in the list.");
                }

                String questionId = challengeQuestion.getQuestionId();
                String actualAnswer = challengeQuestion.getActualAnswer();

                if (Utils.isNull(questionId) || Utils.isNull(actualAnswer))
                {
                    throw new RsaException("question id or answer is not valid; question id: " + questionId);
                }

                PassMarkSystem pmSystem = PassMarkSystemFactory.getInstance();
                // Looked up per question with the same key; hoisting it out of the loop would not
                // change the result as long as groupName and orgName stay fixed during the call.
                ConfigLookup configLookup = pmSystem.getConfigLookupManager().getConfigLookup(new GroupKey(groupName, orgName));

                Map validationForm = new HashMap();

                validationForm.put("answer", actualAnswer);

                validationForm.put("question", questionId);

                List errorList = Validator.validate("validate.rsaUser", validationForm, configLookup, userLocale);

                if (errorList != null && !errorList.isEmpty())
                {
                    String msg = "Validation for answers/question failed: " + errorList;

                    logger.error(msg);

                    throw new RsaException(msg);
                }

                PassMarkQuestion passMarkQuestion = this.passMarkChallengeQuestions.getQuestion(questionId);

                if (passMarkQuestion == null)
                {
                    throw new RsaException("Invalid question id: " + questionId);
                }

                // An already chosen question keeps its position and only its answer is replaced,
                // which keeps the question and answer lists aligned by index.
                if (addFlag && newQuestionsList != null && newQuestionsList.contains(passMarkQuestion))
                {
                    // replace the answer
                    int index = newQuestionsList.indexOf(passMarkQuestion);
                    newAnswersList.set(index, actualAnswer);
                }
                else
                {
                    // Without addFlag, a question id repeated in the input is added twice, since
                    // duplicates are only checked against the existing lists.
                    newQuestionsList.add(passMarkQuestion);
                    newAnswersList.add(actualAnswer);
                }
            }

            challenge.setQuestions(newQuestionsList);

            challenge.setAnswers(newAnswersList);

            // Limits come from the userValidationConfigs block, defaulting to 100 characters for
            // all questions combined and 1024 for all answers combined; the whole serialized
            // string is measured, not each entry.
            ClassFreeConfigs userValidationConfigs = new ClassFreeConfigs("userValidationConfigs", null);

            int questionLength = userValidationConfigs.getInt("questionLength", 100);

            int answerLength = userValidationConfigs.getInt("answerLength", 1024);

            String questionsString = challenge.toQuestionString();

            String answersString = challenge.toAnswerString();

            if (Utils.isNotNull(questionsString) && questionsString.length() > questionLength)
            {
                String msg = "Total question length can be " + questionLength + " but is " + questionsString.length()
                        + " with the value being: " + questionsString;

                logger.error(msg);
                // Undo all the updates
                challenge.setQuestions(oldQuestionsList);
                challenge.setAnswers(oldAnswersList);

                throw new PassMarkException(msg);
            }

            if (Utils.isNotNull(answersString) && answersString.length() > answerLength)
            {
                String msg = "Total answer length can be " + answerLength + " but is " + answersString.length();

                logger.error(msg);
                // Undo all the updates
                challenge.setQuestions(oldQuestionsList);
                challenge.setAnswers(oldAnswersList);

                throw new PassMarkException(msg);
            }
        }
        catch (Throwable e)
        {
            // Every failure, including the RsaException and PassMarkException thrown above,
            // reaches the caller wrapped in a new RsaException.
            throw new RsaException(e);
        }
    }

    /**
     * Determine if questions need rotation. If the number of failures on the current question reaches the number of
     * tries allowed per question, rotates the questions by the given number.
     * 
     * @param currQuestionFailures
     *            int the number of failures on the current question.
     * @param rotateTimes
     *            int the number of questions passed to be rotated.
     * @exception RsaException
     *                error occurs while rotating the question list.
     */
    @Override
    public void applyQuestionRotation(int currQuestionFailures, int rotateTimes) throws RsaException
    {
        // Rotation happens once the count reaches the limit; with a limit of 3, the third failure
        // on the current question triggers it.
        if (currQuestionFailures >= getTryCountPerQuestion())
        {
            rotateQuestions(rotateTimes);
            if (logger.isDebugEnabled())
            {
                logger.debug("Rotate questions due to pass the getTryCountPerQuestion.");
            }
        }
    }

    /**
     * return the all questions of all groups. Return the question ids and questions that are randomized. Excluded user selected
     * questions and the excluding retired ones if they are specified in config object.
     * 
     * @return ChallengeQuestionGroupList contains all the questions.
     */
    @Override
    public ChallengeQuestionGroupList browseQuestions(ChallengeQuestionConfig challQuesConfig, GroupName groupNameIn)
            throws RsaException
    {
        // A non-empty group name overrides the instance's group for later calls too, but the
        // catalogue loaded in the constructor is not reloaded.
        if (groupNameIn != null && Utils.isNotNull(groupNameIn.toString()))
        {
            this.groupName = groupNameIn;
        }

        // get all question groups.
        List srcGroups = this.passMarkChallengeQuestions.getQuestionGroups();

        int srcGroupSize = srcGroups.size();
        // One extra slot is counted when retired questions are requested, so they can get a group
        // of their own after the normal groups.
        int dstGroupSize = srcGroupSize;

        // variables used for the browse question manager
        boolean includeRetiredQuestions = false;
        int numberOfQuestionsPerGroup = -1;
        int numberOfGroups = -1;
        boolean excludeUsersQuestions = false;

        if (challQuesConfig != null)
        {
            includeRetiredQuestions = challQuesConfig.isIncludeRetired();
            /*
             * Number of groups of questions to show.
             */
            numberOfGroups = challQuesConfig.getGroupCount();
            excludeUsersQuestions = challQuesConfig.isExcludeUserQuestions();
        }

        // Calculate the total group size for the destination domain object
        if (includeRetiredQuestions)
        { // need to add a group for all the retired
          // questions
            dstGroupSize++;
        }

        ChallengeQuestionGroupList challQuesGroupList = new ChallengeQuestionGroupList();

        ChallengeQuestionGroup[] challQuesGroupArray = null;

        int lastGroupIndex = 0;

        /*
         * Validate group size
         */
        if (numberOfGroups < 1)
        {
            logger.debug("Number of requested groups " + numberOfGroups + " is less than 1; defaulting to "
                    + srcGroupSize);
            // Zero or a negative count means all groups; a count above the available groups is
            // capped, so with 5 groups a request for 8 returns 5.
            numberOfGroups = srcGroupSize;
        }
        else if (numberOfGroups > srcGroupSize)
        {
            logger.debug("Number of requested groups " + numberOfGroups + " is greater than available groups "
                    + srcGroupSize + " defaulting to " + srcGroupSize);
            numberOfGroups = srcGroupSize;
        }

        // Groups that are null, empty or retired leave their slot null, so the returned array can
        // contain null entries.
        challQuesGroupArray = new ChallengeQuestionGroup[numberOfGroups];

        // iterate over source groups
        for (int i = 0; i < numberOfGroups; i++)
        {
            /*
             * Number of questions per group.
             */
            if (challQuesConfig != null)
            {
                // Reset per group because the clamp below overwrites the value; without this, a
                // small group would shrink the limit for all later groups.
                numberOfQuestionsPerGroup = challQuesConfig.getQuestionCount();
            }
            else
            {
                numberOfQuestionsPerGroup = -1;
            }

            QuestionGroup quesGroup = (QuestionGroup) srcGroups.get(i);

            if (quesGroup == null)
            {
                logger.warn("a quesGroup is null");
                continue;
            }

            // get questions within a group shuffled to a random order.
            List srcQuestions = this.passMarkChallengeQuestions.getShuffledQuestions(quesGroup.getName());

            if (srcQuestions == null || srcQuestions.isEmpty())
            {
                logger.warn("this group " + quesGroup.getName() + " has no questions associated with it.");
                continue;
            }

            /* Set question list size. */
            int srcQuestionSize = srcQuestions.size();

            /*
             * Validate questions size.
             */
            if (numberOfQuestionsPerGroup < 1 || numberOfQuestionsPerGroup > srcQuestionSize)
            {
                logger.debug("Number of requested questions " + numberOfQuestionsPerGroup
                        + " is greater than available questions " + srcQuestionSize + " or less than 1 in group "
                        + quesGroup.getName() + " defaulting to " + srcQuestionSize);
                // With 6 questions in the group, a request for 0 or for 10 both become 6.
                numberOfQuestionsPerGroup = srcQuestionSize;
            }

            // the group is set to not retired or in the case
            // excluding retired questions, if the group is not retired.
            if (includeRetiredQuestions || (!quesGroup.isGroupRetired()))
            {
                // Sized to the whole group, not the requested count, so indexing by j below stays
                // in bounds.
                ChallengeQuestion[] dstQuestions = new ChallengeQuestion[srcQuestionSize];

                int dstIndex = 0;

                int questionCounter = 0;

                // iterate over questions in a group
                for (int j = 0; j < numberOfQuestionsPerGroup && questionCounter < srcQuestionSize; j++)
                {
                    PassMarkQuestion srcQuestion = (PassMarkQuestion) srcQuestions.get(questionCounter);

                    boolean include = true;

                    if (excludeUsersQuestions)
                    {
                        // A question counts as the user's if it is among their selected questions;
                        // a null answer from the lookup means it may still be shown.
                        ChallengeQuestion userQuestion = getUserQuestionAndAnswer(srcQuestion.getName());

                        if (userQuestion != null)
                        {
                            include = false;
                        }
                    }

                    if (!includeRetiredQuestions && srcQuestion.isRetired())
                    {
                        include = false;
                    }

                    if (include)
                    {
                        ChallengeQuestion dstQuestion = new ChallengeQuestion();

                        dstQuestion.setQuestionId(srcQuestion.getName());

                        dstQuestion.setQuestionText(srcQuestion.getText());

                        dstQuestions[j] = dstQuestion;

                        dstIndex++;
                        questionCounter++;
                    }
                    else
                    {
                        questionCounter++;
                        // Undoes the loop's increment so the same output slot is tried again with
                        // the next source question.
                        j--;
                    }

                }

                // log if we were unable to get to the requested number of questions per group
                if (dstIndex < srcQuestionSize)
                {
                    if (excludeUsersQuestions)
                    {
                        logger
                                .info("The question pool does not have enough questions after excluding user selected questions for user: "
                                        + this.username + "@" + this.orgName + " in group " + quesGroup.getName());
                    }
                }

                // resize the array
                ChallengeQuestion[] finalQuestionArray = new ChallengeQuestion[dstIndex];
                int finalIndex = 0;
                // Copies the filled slots in order, dropping gaps, so the group's array length
                // equals the number of questions actually taken.
                for (int j = 0; j < numberOfQuestionsPerGroup; j++)
                {
                    if (dstQuestions[j] != null)
                    {
                        finalQuestionArray[finalIndex] = dstQuestions[j];
                        finalIndex++;
                    }
                }
                challQuesGroupArray[i] = new ChallengeQuestionGroup();
                challQuesGroupArray[i].setChallengeQuestion(finalQuestionArray);
                challQuesGroupArray[i].setGroupName(quesGroup.getName());
                challQuesGroupArray[i].setRetired(quesGroup.isGroupRetired());
                // Tracks the last group written so the retired group can go right after it.
                lastGroupIndex = i;
            }

        }

        if (includeRetiredQuestions)
        {
            List retiredQuestionList = this.passMarkChallengeQuestions.getRetiredQuestions();
            int retiredQuestionListSize = retiredQuestionList.size();
            ChallengeQuestion[] retiredQuestions = new ChallengeQuestion[retiredQuestionList.size()];
            for (int j = 0; j < retiredQuestionListSize; j++)
            {
                PassMarkQuestion retQuestion = (PassMarkQuestion) retiredQuestionList.get(j);
                ChallengeQuestion dstQuestion = new ChallengeQuestion();

                dstQuestion.setQuestionId(retQuestion.getName());

                dstQuestion.setQuestionText(retQuestion.getText());

                retiredQuestions[j] = dstQuestion;
            }
            if (retiredQuestionListSize > 0)
            {
                if (dstGroupSize > lastGroupIndex)
                {
                    // The retired group goes into the slot after the last filled group; if that
                    // slot is past the end of the array, the array is grown by copying.
                    int retiredGroupIndex = lastGroupIndex + 1;
                    int challQuesGroupArraySize = challQuesGroupArray.length;
                    if (retiredGroupIndex < challQuesGroupArraySize)
                    {
                        // the slot after the last filled group may be empty
                        if (challQuesGroupArray[retiredGroupIndex] == null)
                        {
                            // An existing object in that slot would have its questions
                            // overwritten, and a group created here has no name or retired flag
                            // set.
                            challQuesGroupArray[retiredGroupIndex] = new ChallengeQuestionGroup();
                        }
                        challQuesGroupArray[retiredGroupIndex].setChallengeQuestion(retiredQuestions);
                    }
                    else
                    {
                        ChallengeQuestionGroup[] resizedChallQuesGroupArray = new ChallengeQuestionGroup[retiredGroupIndex + 1];
                        for (int j = 0; j < challQuesGroupArraySize; j++)
                        {
                            resizedChallQuesGroupArray[j] = challQuesGroupArray[j];
                        }
                        resizedChallQuesGroupArray[retiredGroupIndex] = new ChallengeQuestionGroup();
                        resizedChallQuesGroupArray[retiredGroupIndex].setChallengeQuestion(retiredQuestions);

                        challQuesGroupArray = resizedChallQuesGroupArray;
                    }
                }
            }

        }

        challQuesGroupList.setQuestionGroup(challQuesGroupArray);

        return challQuesGroupList;
    }

    /**
     * Clear all the question failure counts to zero.
     */
    @Override
    public void clearQuestionFailureCounts()
    {
        challenge.clearFailureCounts();
    }

    /**
     * Set the failure count of a question to zero.
     * 
     * @param questionId
     *            the question that is set to zero.
     */
    @Override
    public void clearQuestionFailureCounts(String questionId)
    {
        challenge.setFailureCount(questionId, 0);
    }

    public void clearQuestionsFailureCounts()
    {
        this.challenge.clearFailureCounts();
    }

    /**
     * Retrieve the first question and answer that user selected.
     * 
     * @return ChallengeQuestion
     */
    @Override
    public ChallengeQuestion getCurrentUserQuestionAndAnswer()
    {
        ChallengeQuestion challengeQuestion = new ChallengeQuestion();

        String answer = challenge.getAnswer(0);

        // A user with no answer at index 0 gets null, not an empty question.
        if (answer == null)
        {
            logger.error("user has no answers.");
            return null;
        }

        challengeQuestion.setActualAnswer(challenge.getAnswer(0));

        PassMarkQuestion passMarkQuestion = challenge.getQuestion(0);

        if (passMarkQuestion == null)
        {
            logger.error("user has no questions.");
            return null;
        }

        challengeQuestion.setQuestionText(passMarkQuestion.getText());

        challengeQuestion.setQuestionId(passMarkQuestion.getName());

        return challengeQuestion;
    }

    /**
     * Return the failure count of a question.
     * 
     * @param questionName
     *            the question whose failure count is returned.
     * @return int the number of failures of a question.
     */
    @Override
    public int getQuestionFailureCount(String questionName)
    {
        return challenge.getFailureCount(questionName);
    }

    /**
     * Return the total failure count of all questions.
     * 
     * @return int the total number of failures of all questions.
     */
    @Override
    public int getQuestionFailureCountTotal()
    {
        return challenge.getFailureCountTotal();
    }

    /**
     * Return the number of times a question can be tried before questions are rotated.
     * 
     * @return int the times that you can try before questions are rotated.
     */
    private int getTryCountPerQuestion()
    {
        return challenge.getTryCountPerQuestion();
    }

    /**
     * Returns the answer matching the first question with this id, relying on questions and
     * answers sharing the same index.
     */
    @Override
    public String getUserAnswer(String questionId) throws RsaException
    {
        if (Utils.isNull(questionId))
        {
            throw new RsaException("suppled question id is null.");
        }

        List questionList = this.challenge.getQuestions();

        if (questionList == null || questionList.isEmpty())
        {
            throw new RsaException("user has no questions selected.");
        }

        int questionIndex = -1;

        for (int i = 0; i < questionList.size(); i++)
        {
            PassMarkQuestion passMarkQuestion = (PassMarkQuestion) questionList.get(i);

            if (passMarkQuestion != null && questionId.equals(passMarkQuestion.getName()))
            {
                questionIndex = i;
                break;
            }
        }

        if (questionIndex == -1)
        {
            throw new RsaException("supplied question id is not in the list of user's question ids:" + questionId);
        }

        String userAnswer = challenge.getAnswer(questionIndex);

        return userAnswer;
    }

    /**
     * Return the user's question and answer for the given question id.
     * 
     * @return ChallengeQuestion the question and user answer, or null if the user has not selected it.
     */
    @Override
    public ChallengeQuestion getUserQuestionAndAnswer(String questionId) throws RsaException
    {
        if (Utils.isNull(questionId))
        {
            throw new RsaException("supplied questionId is empty.");
        }

        List questionList = this.challenge.getQuestions();
        List answerList = this.challenge.getAnswers();

        if (questionList == null || answerList == null)
        {
            logger.warn("questions and answers are not both set yet.");
            return null;
        }

        /* Set question list size. */
        int questionListSize = questionList.size();
        // Set answer list size.
        int answerListSize = answerList.size();

        if (logger.isDebugEnabled())
        {
            logger.debug("Making sure the number questions and answers match: questionListSize=" + questionListSize
                    + ", answerListSize=" + answerListSize);
        }

        // A size mismatch means questions and answers cannot be matched by index, so it fails
        // instead of guessing.
        if (questionListSize != answerListSize)
        {
            throw new RsaException("number of questions and answers don't match.");
        }

        for (int i = 0; i < questionListSize; i++)
        {
            ChallengeQuestion challengeQuestion = new ChallengeQuestion();

            PassMarkQuestion passmarkQuestion = (PassMarkQuestion) questionList.get(i);

            if (passmarkQuestion == null)
            {
                logger.error("encountered a null element in users questions list.");
            }
            else
            {
                // Null entries are logged and skipped, so a later matching entry can still be
                // found.
                if (questionId.equals(passmarkQuestion.getName()))
                {
                    challengeQuestion.setQuestionId(passmarkQuestion.getName());
                    challengeQuestion.setQuestionText(passmarkQuestion.getText());
                    challengeQuestion.setActualAnswer((String) answerList.get(i));

                    return challengeQuestion;
                }
            }
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("Supplied question id is not part of user's questions: " + questionId);
        }

        return null;
    }

    /**
     * return the all questions and answers of this user except user qustions Id in ChallengeQuestionIdList.
     * 
     * @param excludeList
     *            ChallengeQuestionIdList includes all the question Ids that should be excluded.
     * 
     * @return List includes all the user selected questions and answers. Return the important attributes only, question name,
     *         question, answer without including the hidden attributes result.
     * @param includeAnswers
     *            boolean false if answers shouldn't return. This is for user enrollment.
     */
    @Override
    public List getUserQuestionsAndAnswers(ChallengeQuestionIdList excludeList, int numberOfQuestions,
            boolean includeAnswers) throws RsaException
    {
        try
        {
            /* Is excluding requested? */
            boolean shouldExclude = false;
            /* Question id list to be excluded. */
            String questionIdArr[] = null;

            if (excludeList != null)
            {
                questionIdArr = excludeList.getQuestionId();
                if (questionIdArr != null && questionIdArr.length != 0)
                {
                    shouldExclude = true;
                }
            }

            new GroupKey(groupName, orgName);
			// The configuration context is the org name, plus "." and the group name when one is
			// set, for example "org1.groupA".
			configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
			String regionContext =  this.orgName.toString();
			if(this.groupName != null && StringUtils.isNotEmpty(this.groupName.toString()))
			{
				regionContext=regionContext.concat(".").concat(this.groupName.toString());
			}
			configService.setRegionContext(regionContext);
			boolean sequentialQuestion = configService.getSequentialQuestion();
            /*
             * Shuffle the questions first unless they are asked sequentially.
             */
			if (!sequentialQuestion) 
			{
            // The shuffle changes the stored order of the user's questions, not just the result of
            // this call.
            challenge.shuffle();
			}
            List questionAnswers = new ArrayList();

            List questionList = this.challenge.getQuestions();
            List answerList = this.challenge.getAnswers();

            if (questionList == null || questionList.isEmpty() || answerList == null || answerList.isEmpty())
            {
                logger.warn("questions and answers are not both set yet.");
                // Null, not an empty list, is returned both when nothing is set and when every
                // question is excluded.
                return null;
            }

            int questionListSize = questionList.size();
            int answerListSize = answerList.size();

            if (logger.isDebugEnabled())
            {
                logger.debug("questionListSize=" + questionListSize + ",answerListSize=" + answerListSize);
            }

            if (questionListSize != answerListSize)
            {
                throw new RsaException("number of questions and answers don't match.");
            }

            for (int i = 0; i < questionListSize; i++)
            {
                ChallengeQuestion challengeQuestion = new ChallengeQuestion();

                PassMarkQuestion passmarkQuestion = (PassMarkQuestion) questionList.get(i);

                // Null entries skip the exclusion check so that bExcluded never gets a null id;
                // they are only logged.
                if (passmarkQuestion == null || !bExcluded(passmarkQuestion.getName(), questionIdArr))
                {
	                if (passmarkQuestion == null)
	                {
	                    logger.error("encountered a null element in users questions list.");
	                }
	                else
	                {
	                
	                    challengeQuestion.setQuestionId(passmarkQuestion.getName());
	                    challengeQuestion.setQuestionText(passmarkQuestion.getText());
	
	                    if (includeAnswers)
	                    {
	                        challengeQuestion.setActualAnswer((String) answerList.get(i));
	                    }
	
	                    questionAnswers.add(challengeQuestion);
	                }
                }
            }
            
            // Callers must handle null when every question was excluded.
            return questionAnswers.size()==0 ? null : questionAnswers;
          
        }
        catch (Throwable e)
        {
            throw new RsaException(e);
        }
    }
    /*
     * Check to see if the question Id is excluded from the exclude list.
     */
    private boolean bExcluded(String qId, String[] questionIdArr)
    {
    	boolean result = false;
    	
    	if(questionIdArr != null){
    		for(int i=0; i<questionIdArr.length; i++){
    			if(qId.equals(questionIdArr[i])){
    				result = true;
    				break;
    			}
    		}
    	}
    	
    	return result;
    }

    /**
     * Increment the failure count of a question.
     * 
     * @param questionId
     *            the question that the count increases.
     */
    @Override
    public void incrementQuestionFailureCount(String questionId)
    {

        // The current count is read and written back without locking, so two concurrent increments
        // can lose one.
        int failureCournt = challenge.getFailureCount(questionId) + 1;

        challenge.setFailureCount(questionId, failureCournt);
    }

    @Override
    public boolean isUserPersistent()
    {
        return this.persistent;
    }

    @Override
    public void setUserPersistent(boolean persistent) throws RsaException
    {
        this.persistent = persistent;
        if (!this.persistent)
        {
           // Turning persistence off replaces any real questions with fake ones; turning it back
           // on does not bring the real ones back.
           setFakeQuestionsList();
        }
    }

    /**
     * Rotate the questions by the given number.
     * 
     * @param rotateTimes
     *            the number of questions passed to be rotated.
     */
    @Override
    public synchronized void rotateQuestions(int rotateTimes)
    {
        // Synchronized, like sortQuestions, but shuffleQuestions and the failure-count methods are
        // not, so this does not guard the whole challenge.
        challenge.rotate(rotateTimes);
    }

    /**
     * Set the failure count of a question.
     * 
     * @param questionName
     *            the question whose count is set.
     * @param failures
     *            the new failure count.
     */
    @Override
    public void setQuestionFailureCount(String questionName, int failures)
    {
        challenge.setFailureCount(questionName, failures);
    }

    @Override
    public void setUserQuestionAndAnswer(ChallengeQuestion challengeQuestion) throws RsaException
    {
        // Always throws; callers must use addUserQuestionsAndAnswers.
        throw new RsaException("Unsupported operation: setUserQuestionAndAnswer(ChallengeQuestion)");
    }

    /**
     * Shuffle all the questions and answers.
     */
    @Override
    public void shuffleQuestions()
    {
        challenge.shuffle();
    }

    /**
     * Sort all the questions and answers.
     */
    @Override
    public synchronized void sortQuestions()
    {
        challenge.sort();
    }

    // Add fake questions list for non-persistent user
    private void setFakeQuestionsList() throws RsaException
    {
        try
        {
            if (this.persistent)
            {
                logger.warn("will not set fake questions list for persistent user");
                return;
            }

            // The seed is built only from user, group and org, so the same non-persistent identity
            // always gets the same fake questions and answers; null parts become the text "null".
            String seed = this.username + this.groupName + this.orgName;

            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset, so the digest can change between
            // platforms for non-ASCII names.
            byte[] hash = sha1.digest(seed.getBytes());

            // The last two digest bytes, read as 0 to 255, choose the starting group and question.
            int groupHint = hash[hash.length - 1] & 0xFF;
            int questionHint = hash[hash.length - 2] & 0xFF;

            int groupCount = this.passMarkChallengeQuestions.getQuestionGroupNames().size();
            ArrayList fakeQuestions = new ArrayList(groupCount);
            ArrayList fakeAnswers = new ArrayList(groupCount);
            // One fake question per group, with hints shifted by i so each step moves to the next
            // group and question; for example, hints 10 and 20 with 3 groups give indexes 1, 2, 0.
            for (int i = 0; i < groupCount; ++i)
            {
                fakeQuestions.add(getQuestionByHint(groupHint + i, questionHint + i));
                // Fake answers end with the index, so each one differs from the others.
                fakeAnswers.add(seed + i);
            }

            this.challenge.setQuestions(fakeQuestions);
            this.challenge.setAnswers(fakeAnswers);

        }
        catch (Throwable e)
        {
            throw new RsaException(e);
        }
    }

    private PassMarkQuestion getQuestionByHint(int groupHint, int questionHint)
    {
        List groupList = this.passMarkChallengeQuestions.getQuestionGroupNames();
        // The modulo keeps the index in range; an empty group list or empty group would divide by
        // zero.
        int groupIndex = groupHint % groupList.size();
        String questionGroupName = (String) groupList.get(groupIndex);
        List questionList = this.passMarkChallengeQuestions.getQuestions(questionGroupName);
        // For example, hint 20 in a group of 6 questions picks index 2.
        int questionIndex = questionHint % questionList.size();
        return (PassMarkQuestion) questionList.get(questionIndex);
    }
}
