package com.taldania.forensic;

import com.rsa.csd.api.forensic.ForensicFactSet;

public interface ForensicSession extends ForensicFactSet {
	
	/*
	execute a task
   	tasks should be small, to allow us the be more responsive to events
   */
	public void execute( Runnable task );
	
	/*
	run the rules against this session
	*/
	public void executeRules( );	
	
   /*
   initalise the session with a reference to the engine executing it

   NOTE this is not performed automatically, its the factory function to make it
   */
	public void init(ForensicEngine engine);	
	

}
