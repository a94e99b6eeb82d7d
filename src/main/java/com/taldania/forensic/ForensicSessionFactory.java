/*
 * Creates session objects by reflection from a configured class and binds each one to a configured
 * engine. setEngine and setClass must be called first; newSession then goes through instantiate
 * and calls init on the result.
 */
package com.taldania.forensic;

import org.apache.log4j.Logger;

/*
 * Factory producing ForensicSession instances
 *
 */

public class ForensicSessionFactory  {
    
    protected static Logger logger = Logger.getLogger(ForensicSessionFactory.class);
    protected ForensicEngine engine;
    
    
    public void setEngine( ForensicEngine engine) {
        this.engine = engine;
    }
    
    public void setClass( Class c ) {
        this.sessionClass = c;
    }
    
    
   /**
     * Create a new Session.
     *
     * @return ForensicSession
     *
     */
    public ForensicSession newSession( ) {
        return newSession(engine);
    }    
    
    
    
    /**
     * Returns null when no class is set or the instance cannot be created, including when the
     * class does not implement ForensicSession, since the cast failure is caught and logged.
     */
    protected ForensicSession instantiate() {
    	
    	ForensicSession forensic = null;
    	
        if (sessionClass == null) {
            logger.error("ForensicSessionFactory.newSession couldn't instaniate - no class defined");
            return null;
        }
        
        try {
            
            // newInstance needs a public no-argument constructor on the session class.
            forensic = (ForensicSession) sessionClass.newInstance();
        }
        catch( Exception e ) {
            logger.error("ForensicSessionFactory caught exception instantiating class " + sessionClass.getName() +": "+e.getMessage(),e);
        }    
    	
        return forensic;
    }
    
    
    /**
     * Create a new Session.
     *
     * @return  ForensicSession
     *
     */
    
    private ForensicSession newSession(ForensicEngine engine) {
    	
        // This method is private, so subclasses cannot override it and reach the engine-binding
        // step only by overriding the public newSession().
        ForensicSession forensic = instantiate();
        
        forensic.init(engine);
        
        return forensic;
    }
    
    protected Class sessionClass = null;
}
