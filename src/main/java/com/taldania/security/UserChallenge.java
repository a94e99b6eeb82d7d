/*
 * Keeps one user's challenge questions, answers and per-question failure counts, and converts them
 * to and from newline-delimited stored strings. Question names are resolved against a question
 * catalogue, which the config constructor loads along with the try and selection limits. The
 * static helpers reorder a question list and its parallel answer list together (rotate, shuffle,
 * sort by group order), and the instance wrappers apply them to this challenge. Two dirty flags
 * record edits: one for reordering, failure-count and catalogue changes, and one for replaced
 * question or answer lists. Callers read both through isChanged and reset them with
 * cleareDirtyFlags.
 */
package com.taldania.security;

import com.taldania.PassMarkQuestion;
import com.taldania.config.bean.ClassFreeConfigs;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.impl.PassMarkChallengeQuestionsImpl;
import com.taldania.utils.Utils;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.PassMarkChallengeQuestions;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.MCFConfigService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Holds a user's challenge questions, answers and per-question failure counts.
 */
public class UserChallenge {


    /**
     * Creates an empty user challenge.
     */
    public UserChallenge() {
    }

    /**
     * Creates a user challenge from the raw question and answer strings.
     */
    public UserChallenge(String rawQuestionString, String rawAnswerString) {
        // Questions are parsed before the answers are assigned. Parsing clears any prior questions
        // and failure counts and resolves each multi-question name through questionGroups. The
        // field initializers have already created the lists and map, so the clear calls act on
        // empty collections here.
        parseQuestionString(rawQuestionString);
        this.answerList = toAnswerList(rawAnswerString);
    }

    /**
     * Creates a user challenge with the question groups and try limits taken from the configs.
     */
    public UserChallenge(
        ConfigLookup configLookup,
        Locale locale,
        UserKey userKey,
        GroupName groupname)
        throws PassMarkException {

        // Reads the UserChallenge config group for the given locale. The question catalogue is
        // fetched as the object under questionGroups with null as the default, and the check below
        // turns that null into a PassMarkException.
        ClassFreeConfigs userChallengeConfigs = new ClassFreeConfigs(
            USER_CHALLENGE_GROUP_NAME,
            configLookup,
            locale);
        questionGroups = (PassMarkChallengeQuestionsImpl) userChallengeConfigs.getObject(
            QUESTION_GROUPS,
            null);
        if (null == questionGroups) {
            throw new PassMarkException("No PassMarkChallengeQuestions defined in the configs.");

        }
        // The region context is set on the config service before the three limit reads, so they
        // are taken for the context derived from this user key and group name.
        configService = (MCFConfigService) GenConfigServiceFactory.createSVCHandler(
            MCFConfigService.class);
        configService.setRegionContext(Utils.getRegionContext(userKey, groupname));
        maxTryCount = configService.getMaxUserFailureCount();
        tryCountPerQuestion = configService.getTryCountPerQuestion();
        maxSelectedQuestions = configService.getMaxSelectedQuestions();
    }

    /**
     * Checks to see if the rawQuestionString is a multi-question.
     *
     * @param rawQuestionString
     * @return true if rawQuestionString is a multi-question.
     */
    public boolean isMultiQuestion(
        String rawQuestionString) {

        // Only the exact MQ1 prefix followed by a newline marks a multi-question string; anything
        // else is treated as the plain text of a single question. A null argument throws
        // NullPointerException.
        return rawQuestionString.startsWith(MULTI_QUESTION_PREFIX);
    }

    /**
     * Checks to see if the rawAnswerString is a multi-answer.
     *
     * @param rawAnswerString
     * @return true if rawAnswerString is a multi-answer.
     */
    public boolean isMultiAnswer(
        String rawAnswerString) {

        return rawAnswerString.startsWith(MULTI_ANSWER_PREFIX);
    }

    /**
     * Converts the rawAnswerString to a List of answers.
     *
     * @param rawAnswerString
     * @return the List of answers from the rawAnswerString.
     */
    public List toAnswerList(
        String rawAnswerString) {

        // Multi-answer format is the MA1 prefix line followed by one answer per line. For example,
        // "MA1\n blue \n\nrex" yields [blue, rex], because tokens are trimmed and blank ones
        // dropped. The answer count can therefore fall below the question count, which
        // validateLength reports.
        ArrayList list = new ArrayList();
        if (Utils.isNull(rawAnswerString)) {
            return list;
        }
        if (isMultiAnswer(rawAnswerString)) {
            rawAnswerString = rawAnswerString.substring(MULTI_ANSWER_PREFIX_LENGTH);
            StringTokenizer st = new StringTokenizer(
                rawAnswerString,
                MULTI_DELIMITER);
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                if (token.length() > 0) {
                    list.add(token);
                }
            }
        } else {
            // single answer
            list.add(rawAnswerString);
        }
        return list;
    }

    /**
     * Converts the passed questions to a multi question string.
     *
     * @param newQuestions
     * @return the converted question string.
     */
    public static String toQuestionString(
        List newQuestions) {

        if (null == newQuestions) {
            return "";
        }
        // Writes only question names, without failure counts, joined by newlines after the MQ1
        // prefix, and parseQuestionString reads such tokens with a zero count. An empty list gives
        // just the prefix, a null list gives an empty string, and every element must be a
        // PassMarkQuestion.
        StringBuffer buf = new StringBuffer(MULTI_QUESTION_PREFIX);
        for (int i = 0; i < newQuestions.size(); i++) {
            if (i > 0) {
                buf.append(MULTI_DELIMITER);
            }
            PassMarkQuestion q = (PassMarkQuestion) newQuestions.get(i);
            buf.append(q.getName());
        }
        return buf.toString();
    }

    /**
     * Converts the passed newAnswers to a multi answer string.
     *
     * @param newAnswers
     * @return the converted answer string.
     */
    public static String toAnswerString(
        List newAnswers) {

        if (null == newAnswers) {
            return "";
        }
        // Answers are appended as is, with no trimming or escaping. An answer must not contain a
        // newline, because toAnswerList splits on it and would read back more answers than were
        // written.
        StringBuffer buf = new StringBuffer(MULTI_ANSWER_PREFIX);
        for (int i = 0; i < newAnswers.size(); i++) {
            if (i > 0) {
                buf.append(MULTI_DELIMITER);
            }
            buf.append(newAnswers.get(i));
        }
        return buf.toString();
    }

    /**
     * Returns true if the number of questions matches the number of answers.
     *
     * @return true if the number of questions matches the number of answers.
     */
    public boolean validateLength() {

        // Null lists count as zero, so a challenge with neither questions nor answers passes. Only
        // a size mismatch fails, and it is logged.
        int answersLen = 0;
        int questionsLen = 0;
        if (answerList != null) {
            answersLen = answerList.size();
        }
        if (questionList != null) {
            questionsLen = questionList.size();
        }
        if (answersLen != questionsLen) {
            logger.error(
                "number of questions and answers do not match; number of answers: " + answersLen + " number of questions: " + questionsLen);
            return false;
        }
        return true;
    }

    /**
     * Shared by all instances to draw the shuffle's random indices.
     */
    private static SecureRandom random = new SecureRandom();

    /**
     * Shuffles questions and answers.
     *
     * @param questions - given list of questions.
     * @param answers   - given list of answers.
     */
    public static void shuffleQuestions(
        List questions,
        List answers) {

        if (null == questions) {
            return; // no explicate questions in the user's challenge
        }
        int n = questions.size();
        // Lists of zero or one question have nothing to reorder. If the answers list has a
        // different length, both lists are left untouched so each question stays aligned with its
        // answer.
        if (n <= 1 || ((null != answers) && answers.size() != n)) {
            return;
        }

        // rotate the first element to the end so that the previous sequence can't
        // get repeated
        questions.add(questions.remove(0));
        if (answers != null) {
            answers.add(answers.remove(0));
        }
        // The loop is a Fisher-Yates shuffle over indices 0..n-2 only: j is drawn from 0..i-1 and
        // swapped with i-1, so the element rotated to n-1 never moves. For [A,B,C,D], the rotation
        // gives [B,C,D,A]; then i=3 swaps index 2 with some j in 0..2, i=2 swaps index 1 with some
        // j in 0..1, and A stays last. With n=2 only the rotation happens, turning [A,B] into
        // [B,A].
        if (n > 2) {
            // shuffle the remaining elements, keeping the rotated one at the end
            for (int i = n - 1; i > 1; i--) {
                int j = random.nextInt(i);
                Collections.swap(
                    questions,
                    i - 1,
                    j);
                // The same i-1 and j swap is applied to the answers, so each answer stays paired
                // with its question.
                if (null != answers) {
                    Collections.swap(
                        answers,
                        i - 1,
                        j);
                }
            }
        }
    }

    /**
     * Rotates questions and answers.
     *
     * @param questions
     * @param answers
     */
    public static void rotateQuestions(
        List questions,
        List answers,
        int rotateTimes) {

        if (null == questions) {
            return; // no explicate questions in the user's challenge
        }
        int n = questions.size();
        if (n <= 1 || ((null != answers) && answers.size() != n)) {
            return;
        }
        // Each pass moves the head to the tail. For example, [A,B,C] becomes [B,C,A] after one
        // pass and [C,A,B] after two, while n passes restore the order. A rotateTimes of zero or
        // less does nothing.
        for (int i = 0; i < rotateTimes; i++) {
            // move the first element to the end
            questions.add(questions.remove(0));
            if (answers != null) {
                answers.add(answers.remove(0));
            }
        }
    }

    /**
     * Sorts questions and answers by the questions' group order.
     */
    public static void sortQuestions(
        List questions,
        List answers) {

        // Places each question at the index given by its group order, so group orders must be
        // distinct and lie in 0..size-1; an order outside that range throws
        // ArrayIndexOutOfBoundsException. Answers follow their question's slot. For example,
        // questions with orders [2,0,1] and answers [x,y,z] end up with orders [0,1,2] and answers
        // [y,z,x].
        if ((null != questions) && questions.size() > 1) {
            Object[] qs = new Object[questions.size()];
            Object[] as = (null != answers) ? new Object[answers.size()] : null;
            for (int i = 0; i < questions.size(); i++) {
                PassMarkQuestion q = (PassMarkQuestion) questions.get(i);
                qs[q.getGroupOrder()] = q;
                if (as != null) {
                    as[q.getGroupOrder()] = answers.get(i);
                }
            }
            // Writes back through set, so the caller's list objects are reordered in place rather
            // than replaced.
            for (int j = 0; j < questions.size(); j++) {
                questions.set(
                    j,
                    qs[j]);
                if (as != null) {
                    answers.set(
                        j,
                        as[j]);
                }
            }
        }
    }

    /**
     * Rotates all questions and answers with this challenge.
     */
    public void rotate(
        int rotateTimes) {

        rotateQuestions(
            questionList,
            answerList,
            rotateTimes);
        // changed is set even when the lists were too short or mismatched for the helper to move
        // anything; shuffle and sort below behave the same way.
        changed = true;
    }

    /**
     * Shuffles the questions and answers for this challenge.
     */
    public void shuffle() {

        shuffleQuestions(
            questionList,
            answerList);
        changed = true;
    }

    /**
     * Sorts the questions and answers for this challenge.
     */
    public void sort() {

        sortQuestions(
            questionList,
            answerList);
        changed = true;
    }

    /**
     * Converts this challenge's questions and failure counts to a multi question string.
     *
     * @return the converted question string.
     */
    public String toQuestionString() {

        if (null == questionList) {
            return "";
        }
        // Unlike the static form, each token carries its failure count after '|', defaulting to 0
        // for names with no entry in failureCounts. For example, questions q1 and q2 with counts
        // {q1=2} give "MQ1\nq1|2\nq2|0", which parseQuestionString reads back to the same list and
        // counts.
        StringBuffer buf = new StringBuffer(MULTI_QUESTION_PREFIX);
        for (int i = 0; i < questionList.size(); i++) {
            if (i > 0) {
                buf.append(MULTI_DELIMITER);
            }
            PassMarkQuestion q = (PassMarkQuestion) questionList.get(i);
            String questionName = q.getName();
            Integer failureCount = (Integer) failureCounts.get(questionName);
            if (null == failureCount) {
                failureCount = ZERO;
            }
            buf.append(questionName);
            buf.append(QUESTION_FAILURE_DELIMITER);
            buf.append(failureCount.toString());
        }
        return buf.toString();
    }

    /**
     * Converts this challenge's answers to a multi answer string.
     */
    public String toAnswerString() {

        return toAnswerString(answerList);
    }

    /**
     * Sets the new list of question.
     *
     * @param newQuestions
     * @throws PassMarkException thrown if the list exceeds the max number of selected questions.
     */
    public void setQuestions(
        List newQuestions)
        throws PassMarkException {

        // Only the size limit is checked, so a null or empty list is accepted and stored. Both
        // list setters raise the question-and-answer flag rather than changed.
        if (!validateList(newQuestions)) {
            throw new PassMarkException("Invalid questions list size.");
        }
        // The caller's list is stored directly, so later changes to it alter this challenge.
        questionList = newQuestions;
        questionAndAnaswerChanged = true;
    }

    /**
     * Sets the new list of answers.
     *
     * @param newAnswers
     */
    public void setAnswers(
        List newAnswers)
        throws PassMarkException {

        answerList = newAnswers;
        questionAndAnaswerChanged = true;
    }

    /**
     * Converts the rawAnswerString to a List of answers.
     *
     * @param rawAnswerString
     */
    public void setAnswersFromString(
        String rawAnswerString) {

        // Loading from a stored string sets neither dirty flag, so a freshly loaded challenge
        // reads as unchanged; the same holds for setQuestionsFromString.
        answerList = toAnswerList(rawAnswerString);
    }

    /**
     * Converts the rawQuestionString to a List of questions.
     *
     * @param rawQuestionString
     */
    public void setQuestionsFromString(
        String rawQuestionString) {

        parseQuestionString(rawQuestionString);
    }

    public List getQuestions() {

        return questionList;
    }

    public List getAnswers() {

        return answerList;
    }

    public PassMarkQuestion getQuestion(
        int index) {

        // Out-of-range indexes return null instead of throwing; getAnswer below does the same.
        if (index < 0) {
            return null;
        }
        if (index >= questionList.size()) {
            return null;
        }
        return (PassMarkQuestion) questionList.get(index);
    }

    public String getAnswer(
        int index) {

        if (index < 0) {
            return null;
        }
        if (index >= answerList.size()) {
            return null;
        }
        return (String) answerList.get(index);
    }

    public int getFailureCount(
        String questionName) {

        // A question with no entry, or a null map, reports zero failures.
        int count = 0;
        if (null != failureCounts) {
            Integer failures = (Integer) failureCounts.get(questionName);
            if (null != failures) {
                count = failures;
            }
        }
        return count;
    }

    public int getFailureCountTotal() {

        // Sums every stored count. clearFailureCounts uses this total to decide whether clearing
        // counts as a change.
        int total = 0;
        if ((null != failureCounts)) {
            Iterator iter = failureCounts.keySet().iterator();
            while (iter.hasNext()) {
                String questionName = (String) iter.next();
                Integer count = (Integer) failureCounts.get(questionName);
                total += count;
            }
        }
        return total;
    }

    public void setFailureCount(
        String questionName,
        int failures) {

        if (null == failureCounts) {
            failureCounts = new HashMap();
        }
        failureCounts.put(
            questionName,
            new Integer(failures));
        changed = true;
    }

    public void clearFailureCounts() {

        // The total is taken before clearing, so the challenge is marked changed only when
        // failures are actually discarded. Clearing a map of all-zero counts leaves the flags
        // alone.
        int priorFailures = getFailureCountTotal();
        failureCounts.clear();
        if (priorFailures > 0) {
            changed = true;
        }
    }

    private void parseQuestionString(
        String rawQuestion) {

        // The current questions and counts are cleared first, so an input that Utils.isNull
        // accepts leaves the challenge with none.
        questionList.clear();
        failureCounts.clear();
        if (Utils.isNull(rawQuestion)) {
            return;
        }
        if (isMultiQuestion(rawQuestion)) {
            rawQuestion = rawQuestion.substring(MULTI_QUESTION_PREFIX_LENGTH);
            StringTokenizer st = new StringTokenizer(
                rawQuestion,
                MULTI_DELIMITER);
            while (st.hasMoreTokens()) {
                String token = st.nextToken().trim();
                if (token.length() > 0) {
                    // Splits at the first '|': the name is the text before it, and the rest must
                    // parse as an integer or Integer.valueOf throws NumberFormatException. A token
                    // without '|', as the static toQuestionString writes, gets a zero count.
                    int delimIndex = token.indexOf(QUESTION_FAILURE_DELIMITER);
                    String questionName = null;
                    Integer failureCount = ZERO;
                    if (delimIndex == -1) {
                        questionName = token;
                    } else {
                        questionName = token.substring(
                            0,
                            delimIndex);
                        failureCount = Integer.valueOf(token.substring(delimIndex + 1));
                    }

                    // Each name must exist in the question catalogue. An unknown name stops
                    // parsing with IllegalArgumentException, leaving the tokens before it already
                    // added.
                    PassMarkQuestion q = questionGroups.getQuestion(questionName);
                    if (null == q) {
                        String msg = "Question '" + questionName + "' is undefined";
                        logger.error(msg);
                        throw new IllegalArgumentException(msg);
                    }

                    questionList.add(q);
                    // If a name repeats, the map keeps its last count while both occurrences stay
                    // in the question list.
                    failureCounts.put(
                        questionName,
                        failureCount);
                }
            }
        } else {
            // plain text question
            questionList.add(rawQuestion);
        }
    }

    public boolean validateList(
        List list) {

        // Null and empty lists pass, and only a list longer than maxSelectedQuestions fails. For
        // example, with a limit of 3, a list of 3 passes and a list of 4 fails. The limit is 0
        // unless set by the config constructor or setMaxSelectedQuestions, and then any non-empty
        // list fails.
        if (null == list) {
            logger.debug("Passed new question/answer list is null.");
            return true;

        }
        if (list.isEmpty()) {
            logger.debug("Passed new question/answer list is empty.");
            return true;
        }
        if (list.size() > maxSelectedQuestions) {
            logger.error(
                "Passed new question/answer list size (" + list.size() + ") is exceeds the max size (" + maxSelectedQuestions + ").");
            return false;
        }
        return true;
    }

    public Map getFailureCounts() {

        return failureCounts;
    }

    public void setFailureCounts(
        Map failureCounts) {

        // Stores the given map itself and marks the challenge changed.
        this.failureCounts = failureCounts;
        changed = true;
    }

    public void setQuestionGroups(
        PassMarkChallengeQuestions questionGroups) {

        // Replaces the catalogue that later parse calls use to resolve question names.
        this.questionGroups = questionGroups;
        changed = true;
    }

    public PassMarkChallengeQuestions getQuestionGroups() {

        return questionGroups;
    }

    public int getMaxTryCount() {

        return maxTryCount;
    }

    public int getTryCountPerQuestion() {

        return tryCountPerQuestion;
    }

    public void setMaxTryCount(
        int maxTryCount) {

        // The limit setters don't mark the challenge changed.
        this.maxTryCount = maxTryCount;
    }

    public void setTryCountPerQuestion(
        int tryCountPerQuestion) {

        this.tryCountPerQuestion = tryCountPerQuestion;
    }

    public int getMaxSelectedQuestions() {

        return maxSelectedQuestions;
    }

    public void setMaxSelectedQuestions(
        int maxSelectedQuestions) {

        this.maxSelectedQuestions = maxSelectedQuestions;
    }

    public boolean isChanged() {

        // True after any edit tracked by either flag since the last cleareDirtyFlags call.
        return changed || questionAndAnaswerChanged;
    }

    public boolean isQuestionAndAnaswerChanged() {

        return questionAndAnaswerChanged;
    }

    public String getUserOrg() {

        return userOrg;
    }

    public void setUserOrg(
        String userOrg) {

        this.userOrg = userOrg;
    }

    public void cleareDirtyFlags() {

        changed = false;
        questionAndAnaswerChanged = false;
    }

    private List questionList = new ArrayList();
    private Map failureCounts = new HashMap();
    private List answerList = new ArrayList();
    private int tryCountPerQuestion;
    private int maxTryCount;
    private int maxSelectedQuestions;
    /**
     * Both flags are transient, so a deserialized challenge starts with both set to false.
     */
    private transient boolean changed;
    private transient boolean questionAndAnaswerChanged;
    /**
     * Failure count used for question names that have no stored count.
     */
    private static final Integer ZERO = new Integer(0);
    /**
     * Stored format is a prefix line (MQ1 or MA1) followed by one entry per line, and a question
     * entry is name|failures.
     */
    private static final String MULTI_DELIMITER = "\n";
    private static final char QUESTION_FAILURE_DELIMITER = '|';
    private static final String MULTI_QUESTION_PREFIX = "MQ1\n";
    private static final String MULTI_ANSWER_PREFIX = "MA1\n";
    private static final int MULTI_QUESTION_PREFIX_LENGTH = MULTI_QUESTION_PREFIX.length();
    private static final int MULTI_ANSWER_PREFIX_LENGTH = MULTI_ANSWER_PREFIX.length();
    private PassMarkChallengeQuestions questionGroups;
    private String userOrg;
    /**
     * Config object key and group name that the config constructor reads the question catalogue
     * from.
     */
    private static final String QUESTION_GROUPS = "questionGroups";
    private static final String USER_CHALLENGE_GROUP_NAME = "UserChallenge";
    private static Logger logger = Logger.getLogger(UserChallenge.class);
    /**
     * Package-visible; it is created and used only by the config constructor in this class.
     */
    MCFConfigService configService;
}
