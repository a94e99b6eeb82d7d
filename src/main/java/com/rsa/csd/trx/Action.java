/*
 * Wraps an action name in an object, with four shared constants for ADD, UPDATE, DELETE and GET.
 */
package com.rsa.csd.trx;

public class Action {
	private String Action;

	public Action(String inAct) {
		Action = inAct;
	}

	public static final Action	ADD					= new Action(new String("ADD"));
	public static final Action	UPDATE				= new Action(new String("UPDATE"));
	public static final Action	DELETE				= new Action(new String("DELETE"));
	public static final Action	GET					= new Action(new String("GET"));

	public String				getValue			()
													{
														return Action;
													}

	public String				toString			()
													{
														// Unlike getValue, this throws NullPointerException
														// when the instance was built with a null name.
														return Action.toString();
													}
}
