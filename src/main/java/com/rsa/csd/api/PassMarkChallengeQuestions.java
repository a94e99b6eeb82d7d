/*
 * Defines access to challenge questions by group name, covering shuffled, retired and dynamic
 * selection and answer scoring, with each implementation tagged by a STATIC or DYNAMIC Type.
 */
package com.rsa.csd.api;

import com.taldania.PassMarkQuestion;
import com.taldania.challenge.QuestionGroup;

import java.util.List;

public interface PassMarkChallengeQuestions {
   
   public static final Type STATIC = new Type("STATIC");
   public static final Type DYNAMIC = new Type("DYNAMIC");
   
   public Type getType();

   public PassMarkQuestion getQuestion(String questionGroupName);

   public List getQuestionGroupNames();

   public List getQuestions(String questionGroupName);

   public List getRetiredQuestions();

   public List getShuffledQuestions(String questionGroupName);

   public RSAScore getAnswerMatchScore(PassMarkQuestion pmq, String correctAnswer, String receivedAnswer);

   public PassMarkQuestion getDynamicQuestion(String questionGroupName, int matchPercent);

   public QuestionGroup getQuestionGroup(String questionGroupName);

   public List getQuestionGroups();
   
   	
   	/**
   	 * Both constructors are private, so outside code cannot add instances and STATIC and DYNAMIC
   	 * can be compared by reference; toString returns the label given at creation.
   	 */
   	public static final class Type {
    	
    	private String type = "" ;
    	
		private Type( String typeString ) { type = typeString; }
    	private Type() { type = "" ; }
    	public String toString() { return type ; } ;
    }
}
