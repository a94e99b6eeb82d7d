package com.taldania.utils;

import org.apache.log4j.Logger;

/**
 * @brief This class is used to log an error message to the 
 * Error Log when an exception occurs. This allows
 * us to implicitly log error messages to the Error Log as 
 * the exception is thrown rather than having to 
 * log the exception to the Error Log in a catch block. Whenever a
 * LoggedException is created, the error message is logged to the
 * Error Log.
 */
public class LoggedException extends Exception {

   /**
    *@brief Constructor
    *  Logs the specified error message to the Error Log.
    *@param message  A message describing what caused the exception to be generated.
    */
   public
   LoggedException(String message) 
   {
      // Logs when the exception is created, even if it is never thrown.
      super(message);
      LOG.error (message);
   }
   
   /**
    *@brief Constructor
    *@param message  A message describing what caused the exception to be generated.
    *@param cause   The cause of the exception.
    *  Logs the specified error message, and cause to the Error Log,
    *  unless the cause was a LoggedException, in which case nothing is logged.
    */
   public
   LoggedException(
		   			String message,
		   			Throwable cause
		   			)
   {
	  super(message, cause);
      // Logged here only if the cause is not itself a LoggedException, which has already logged
      // when it was built. The chain is then logged once.
      logIfNotLogged(message, cause);
   }
   
   /**
    * Log a message and exception only if the exception IS NOT a LoggedException. This avoids
    * repeated logging, as LoggedException logs itself
    * @param message Message to log
    * @param cause Exception to log
    */
   public static void logIfNotLogged(String message, Throwable cause) {
      if (!(cause instanceof LoggedException)) {
         LOG.error(message, cause);
      }
      
   }
   
   /**
    * Instantiate the exception and possibly log a message about it. This allows us to instantiate an
    * exception, then not log it.
    * 
    * @param message Message to use
    * @param log Log the message?
    */
   public
   LoggedException(String message, boolean log) 
   {
      super(message);
      // Lets callers build an exception without logging, for example when the condition is
      // expected.
      if (log) {
         LOG.error (message);
      }
   }
   
   /** Used to get access to logging functionality */
   private static final Logger LOG = 
	   Logger.getLogger( LoggedException.class );

}
