package com.taldania.challenge;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a named group of questions plus a separate list of active ones, and a retired flag that
 * starts false.
 */
public class QuestionGroup 
{
	private String name;
	/**
	 * Raw list; the element type is not enforced here.
	 */
	private List questions;
	private List activeQuestions;
	private boolean groupRetired;
	
	public QuestionGroup() 
	{
		super();
		this.name = null;
		this.questions = new ArrayList();
		this.activeQuestions = new ArrayList();
		groupRetired = false;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the questions
	 */
	public List getQuestions() {
		// Returns the held list itself, not a copy, so caller changes show up in this group.
		return questions;
	}
	/**
	 * @param questions the questions to set
	 */
	public void setQuestions(List questions) {
		this.questions = questions;
	}
	/**
	 * @return the activeQuestions
	 */
	public List getActiveQuestions() {
		return activeQuestions;
	}
	/**
	 * @param activeQuestions the activeQuestions to set
	 */
	public void setActiveQuestions(List activeQuestions) {
		this.activeQuestions = activeQuestions;
	}

	/**
	 * @return the groupRetired
	 */
	public boolean isGroupRetired() {
		return groupRetired;
	}

	/**
	 * @param groupRetired the groupRetired to set
	 */
	public void setGroupRetired(boolean groupRetired) {
		this.groupRetired = groupRetired;
	}
	
}
