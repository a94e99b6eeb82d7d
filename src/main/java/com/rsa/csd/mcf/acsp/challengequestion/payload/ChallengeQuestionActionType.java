/*
 * Defines four fixed challenge-question actions (add, browse, get and set a user question), each a
 * shared instance that wraps its name string, and maps incoming strings back to those instances.
 * fromValue compares the input with each instance's own value field, while fromString compares it
 * with the final string constants. Both methods throw IllegalStateException for any other input,
 * including null, because equals on a non-null constant is false for null. toString returns the
 * wrapped value, so an action prints as its name.
 */
package com.rsa.csd.mcf.acsp.challengequestion.payload;

import com.rsa.csd.mcf.acsp.ActionType;

public class ChallengeQuestionActionType extends ActionType
{
    private String value;
    public final static String _ADD_USER_QUESTION_String    = "ADD_USER_QUESTION";
    public final static String _BROWSE_QUESTION_String      = "BROWSE_QUESTION";
    public final static String _GET_USER_QUESTION_String    = "GET_USER_QUESTION";
    public final static String _SET_USER_QUESTION_String    = "SET_USER_QUESTION";
    /**
     * These fields are non-final and built with new String, so they are separate objects from the
     * literals above; matching therefore relies on equals, never on ==.
     */
    public static String _ADD_USER_QUESTION   = new String("ADD_USER_QUESTION");
    public static String _BROWSE_QUESTION   = new String("BROWSE_QUESTION");
    public static String _GET_USER_QUESTION   = new String("GET_USER_QUESTION");
    public static String _SET_USER_QUESTION   = new String("SET_USER_QUESTION");
    
    /**
     * Both lookup methods return these same static objects, so two lookups of one name give one
     * identical instance while these fields stay unchanged.
     */
    public static ChallengeQuestionActionType ADD_USER_QUESTION   = new ChallengeQuestionActionType(ChallengeQuestionActionType._ADD_USER_QUESTION);
    public static ChallengeQuestionActionType BROWSE_QUESTION   = new ChallengeQuestionActionType(ChallengeQuestionActionType._BROWSE_QUESTION);
    public static ChallengeQuestionActionType GET_USER_QUESTION   = new ChallengeQuestionActionType(ChallengeQuestionActionType._GET_USER_QUESTION);
    public static ChallengeQuestionActionType SET_USER_QUESTION   = new ChallengeQuestionActionType(ChallengeQuestionActionType._SET_USER_QUESTION);
    

    /**
     * The constructor is public, so other instances with any value can exist, but neither lookup
     * method ever returns them.
     */
    public ChallengeQuestionActionType(String value) {
        this.value = value;
    }

    
      public  String getValue() {
        return value;
    }

    public static ChallengeQuestionActionType fromValue(String value) throws IllegalStateException {
        // Example: fromValue("SET_USER_QUESTION") fails the first two checks and returns
        // SET_USER_QUESTION on the third.
        if (ADD_USER_QUESTION.value.equals(value)) {
            return ADD_USER_QUESTION;
        } else if (GET_USER_QUESTION.value.equals(value)) {
            return GET_USER_QUESTION;
        } else if (SET_USER_QUESTION.value.equals(value)) {
            return SET_USER_QUESTION;
        } else if (BROWSE_QUESTION.value.equals(value)) {
            return BROWSE_QUESTION;
        }
        throw new IllegalStateException("Invalid ChallengeQuestionActionType: " + value);    
    }

    public static ChallengeQuestionActionType fromString(String value) throws IllegalStateException {
        // The order differs from fromValue, but the four names are distinct, so at most one branch
        // can match.
        if (_BROWSE_QUESTION_String.equals(value)) {
            return BROWSE_QUESTION;
        }else if (_GET_USER_QUESTION_String.equals(value)) {
            return GET_USER_QUESTION;
        }else if (_SET_USER_QUESTION_String.equals(value)) {
            return SET_USER_QUESTION;
        }else if (_ADD_USER_QUESTION_String.equals(value)) {
            return ADD_USER_QUESTION;
        }
        throw new IllegalStateException("Invalid ChallengeQuestionActionType: " + value);
    }

    @Override
    public String toString() {
        return getValue();
    }
}
