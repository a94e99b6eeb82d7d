/*
 * Static helpers that let rule code read typed values from a Fact by path and get a default
 * instead of an exception. Each reader first checks factExists, then reads the value again. The
 * getFact readers cast the stored value directly; the getClientFact readers build a
 * clientDefinedFacts(name) path and parse the stored string. The last four read fixed paths as
 * strings. The defaults are "", false, 0 and the current time for dates.
 */
package com.taldania.forensic.drools;

import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Utils;
import com.rsa.csd.api.facts.Fact;

import java.util.Date;

import org.apache.log4j.Logger;

public class RuleUtils {
    
	/**
	 * A lookup that throws anything counts as absent, as does a null value or a null Fact or name,
	 * so callers never see an exception from here.
	 */
	public static boolean factExists(Fact incomingFacts, String name) {
		boolean exists = false;
		if (incomingFacts != null && name != null){
			try {
				Object val = ((Fact)incomingFacts).getValue(name);
				if (val != null)
					exists = true;
			} catch (Throwable t){
				// lookup failure means the fact does not exist
			}
		}
		return exists;
	}
	
	/**
	 * When Utils.isNull(name) is true or the Fact is null, an error is logged and "" is returned;
	 * a non-String value fails the cast, is caught and logged, and "" is returned.
	 */
	public static String getFactString(Fact incomingFacts, String name) {
		String factValue = "";
		try {
			if (!Utils.isNull(name) && incomingFacts != null) {
				if (factExists(incomingFacts, name)) {
					Object val = ((Fact)incomingFacts).getValue(name);
					if (val != null) {
						factValue = (String) val;
					}
				}
			} else {
				logger.error("Input variables for factname "+name+" or the factContainer is not correct.");
			}
		} catch (Throwable e) {
			logger.error("Failed to return value of fact "+name+" because "+e);
		}
		return factValue;	
	}
	
	public static boolean getFactBoolean(Fact incomingFacts, String name) {
		Boolean factValue = new Boolean(false);
		try{
			if(!Utils.isNull(name) && incomingFacts != null){
				if ( factExists(incomingFacts, name)) {
					Object val = ((Fact)incomingFacts).getValue(name);
					if (val != null) {
						factValue = (Boolean) val;
					}
				}
			} else {
				logger.error("Input variables for factname "+name+" or the factContainer is not correct.");
			}
		}catch(Throwable e){
			logger.error("Failed to return value of fact "+name+" because "+e);
		}
		return factValue.booleanValue();
	}
	
	/**
	 * The default is the time of the call, not null, so a missing date fact cannot be told apart
	 * from "now" by the return value alone.
	 */
	public static Date getFactDate(Fact incomingFacts, String name) {
		Date factValue = new Date();
		try{
			if(!Utils.isNull(name) && incomingFacts != null){
				if ( factExists(incomingFacts, name)) {
					Object val = ((Fact)incomingFacts).getValue(name);
					if (val != null) {
						factValue = (Date) val;
					}
				}
			} else {
				logger.error("Input variables for factname "+name+" or the factContainer is not correct.");
			}
		}catch(Throwable e){
			logger.error("Failed to return value of fact "+name+" because "+e);
		}
		return factValue;
	}	

	/**
	 * The value must already be a Double: a stored Integer 5 fails the cast, is logged, and 0.0
	 * comes back.
	 */
	public static double getFactDouble(Fact incomingFacts, String name) {
		Double factValue = new Double(0);
		try{
			if (!Utils.isNull(name) && incomingFacts != null) {
				if ( factExists(incomingFacts, name)) {
					Object val = ((Fact)incomingFacts).getValue(name);
					if (val != null) {
						factValue = (Double) val;
					}
				}
			} else {
				logger.error("Input variables for factname "+name+" or the factContainer is not correct.");
			}
		}catch(Throwable e){
			logger.error("Failed to return value of fact "+name+" because "+e);
		}
		return factValue.doubleValue();
	}

	public static float getFactFloat(Fact incomingFacts, String name) {
		Float factValue = new Float(0);
		try{
			if( !Utils.isNull(name) && incomingFacts != null){
				if ( factExists(incomingFacts, name)) {
					Object val = ((Fact)incomingFacts).getValue(name);
					if (val != null) {
						factValue = (Float) val;
					}
				}
			} else {
				logger.error("Input variables for factname "+name+" or the factContainer is not correct.");
			}
		}catch(Throwable e){
			logger.error("Failed to return value of fact "+name+" because "+e);
		}
		return factValue.floatValue();
	}	

	/**
	 * Same as the other getFact readers: a stored Long or String fails the Integer cast and yields
	 * 0.
	 */
	public static int getFactInteger(Fact incomingFacts, String name) {
		Integer factValue = new Integer(0);
		try{
			if( !Utils.isNull(name) && incomingFacts != null){
				if ( factExists(incomingFacts, name)) {
					Object val = ((Fact)incomingFacts).getValue(name);
					if (val != null) {
						factValue = (Integer) val;
					}
				}
			} else {
				logger.error("Input variables for factname "+name+" or the factContainer is not correct.");
			}
		}catch(Throwable e){
			logger.error("Failed to return value of fact "+name+" because "+e);
		}
		return factValue.intValue();
	}	

	
	/**
	 * The stored string goes through the Boolean(String) constructor, which gives true only for
	 * "true" in any case, so "yes" or "1" yields false.
	 */
	public static boolean getClientFactBoolean(Fact facts, String name){
		Boolean factValue = new Boolean(false);
		String tmpVal = "";
		//Get Fact Name with Prefix
		String cfn = "transaction.current.event.current.clientDefinedFacts("+name+")";
	
		if(factExists(facts, cfn)){
			try{
				tmpVal = (String)facts.getValue(cfn);
				factValue = new Boolean(tmpVal);
			}catch(Exception e){
				logger.error("Failed to convert client fact "+name+" to a Boolean object: " + e,e);
			}
		}
		return factValue.booleanValue();
	}

	/**
	 * Parsing "12" gives 12, while "12.5" or "" throws NumberFormatException, which is logged, and
	 * 0 is returned. Unlike the getFact readers, only Exception is caught here, not Throwable.
	 */
	public static int getClientFactInteger(Fact facts, String name)
	{
		
		Integer factValue = new Integer(0);
		String tmpVal = "";
		//Get Fact Name with Prefix
		String cfn = "transaction.current.event.current.clientDefinedFacts("+name+")";		
		
		if(factExists(facts, cfn)){
			try{
				tmpVal =(String)facts.getValue(cfn);
				factValue = new Integer(tmpVal);
			}catch(Exception e){
				logger.error("Failed to convert client fact "+name+" to a Integer object: " + e,e);
			}
		}			
		return factValue.intValue();
	}

	/**
	 * Parsing follows Double's string rules, so "1e3" gives 1000.0; unparsable text is logged and
	 * yields 0.0.
	 */
	public static double getClientFactDouble(Fact facts, String name)
	{
		
		Double factValue = new Double(0);
		String tmpVal = "";
		//Get Fact Name with Prefix
		String cfn = "transaction.current.event.current.clientDefinedFacts("+name+")";		
		
		if(factExists(facts, cfn)){
			try{
				tmpVal =(String)facts.getValue(cfn);
				factValue = new Double(tmpVal);
			}catch(Exception e){
				logger.error("Failed to convert client fact "+name+" to a Double object: " + e,e);
			}
		}			
		return factValue.doubleValue();
	}
	
	
	public static float getClientFactFloat(Fact facts, String name)
	{
		
		Float factValue = new Float(0);
		String tmpVal = "";
		//Get Fact Name with Prefix
		String cfn = "transaction.current.event.current.clientDefinedFacts("+name+")";		
		
		if(factExists(facts, cfn)){
			try{
				tmpVal =(String)facts.getValue(cfn);
				factValue = new Float(tmpVal);
			}catch(Exception e){
				logger.error("Failed to convert client fact "+name+" to a Float object: " + e,e);
			}
		}			
		return factValue.floatValue();
	}	
	
	
	/**
	 * On a parse failure the error is logged and the current time is returned, the same default as
	 * a missing fact.
	 */
	public static Date getClientFactDate(Fact facts, String name)
	{
		
		Date factValue = new Date();
		String tmpVal = "";
		//Get Fact Name with Prefix
		String cfn = "transaction.current.event.current.clientDefinedFacts("+name+")";		
	
		if(factExists(facts, cfn)){
			try{
				tmpVal = (String)facts.getValue(cfn);
				factValue = DateTimeUtils.fromDateString(tmpVal);
				
			}catch(Exception e){
				logger.error("Failed to convert client fact "+name+" to a Date object: " + e,e);
			}
		}			
		return factValue;
	}
	
	
	/**
	 * Missing facts give "", and a non-String value fails the cast, is logged, and also gives "".
	 */
	public static String getClientFactString(Fact facts, String name)
	{
		String factValue = "";
		//Get Fact Name with Prefix
		String cfn = "transaction.current.event.current.clientDefinedFacts("+name+")";		
	
		if(factExists(facts, cfn)){
			try{
				factValue = (String)facts.getValue(cfn);
			}catch(Exception e){
				logger.error("Failed to convert client fact "+name+" to a String object: " + e,e);
			}
		}			
		return factValue;
	}
	
	/**
	 * These four readers use fixed paths and return "" when the fact is absent or unreadable.
	 */
	public static String getEventType(Fact facts){
		String eventType = "";
		if(factExists(facts, "engine.eventType")){
			try{
				eventType = (String)facts.getValue("engine.eventType");
			}catch (Exception e) {
				logger.error("Failed to get event type: "+e,e);
			}
		}
		return eventType;
	}
	
	public static String getMediumUsed(Fact facts){
		String mediumUsed = "";
		if(factExists(facts, "transaction.current.event.current.transfer.mediumUsed")){
			try{
				mediumUsed = (String)facts.getValue("transaction.current.event.current.transfer.mediumUsed");
			}catch (Exception e) {
				logger.error("Failed to get meduim used: "+e,e);
			}
		}
		return mediumUsed;
	}
	
	public static String getChannelIndicatorType(Fact facts){
		String channelIndicatorType = "";
		if(factExists(facts, "transaction.current.event.current.channelIndicatorType")){
			try{
				channelIndicatorType = (String)facts.getValue("transaction.current.event.current.channelIndicatorType");
			}catch (Exception e) {
				logger.error("Failed to get channel Indicator Type: "+e,e);
			}
		}
		return channelIndicatorType;
	}
	
	/**
	 * Returns the client type as stored, without the upper-casing that createRequestContext in the
	 * engine decision class applies.
	 */
	public static String getClientDefinedEventType(Fact facts){
		String clientDefinedEventType = "";
		if(factExists(facts, "transaction.current.event.current.client.type")){
			try{
				clientDefinedEventType = (String)facts.getValue("transaction.current.event.current.client.type");
			}catch (Exception e) {
				logger.error("Failed to get clientDefinedEventType: "+e,e);
			}
		}
		return clientDefinedEventType;
	}

    //##########################################################
	/**
	 * Handles message logging.
	 */
	private static Logger logger =  Logger.getLogger(RuleUtils.class);
	//##########################################################	
}
