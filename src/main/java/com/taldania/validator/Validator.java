package com.taldania.validator;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.utils.DateTimeUtils;
import com.taldania.utils.Utils;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.api.RsaSystem;
import com.rsa.csd.api.ValidatorProvider;
import com.rsa.csd.utils.IpUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
 * <p>
 * The Validator class is used to apply rules against a data set for a given
 * form.  The rule definitions for a given form name are contained in a
 * .properties file with the name formName.properties, retrieved through the
 * config lookup.
 * The format of this file contains, for a specific field, a comma separated
 * list of filters and rules.  Filters are applied to all of the fields
 * specified by name and the rules are applied to determine the validity of the
 * data.  In a  few cases, rules can be applied to fields composed of multiple
 * elements.  These fields should have a form names field1+field2+field3.
 *
 * The following is an example of a .properties rule file:
 *
 *
 *                   # The validator properties file
 *
 *
 * # A list of all of the fields that are being validated
 * props=username,password,altname
 *
 * # A list of filter rules that will be run against all of the fields.
 * default.filters=trim,compresswhitespace
 *
 * # A validation rule that will be checked against all of the fields.
 * default.validators=required,alphanumeric
 *
 * # The default message when a default validation fails.
 * default.message=username field is required and must contain only alphnumerics.
 *
 * # The default error key when a default validation fails
 * default.errorkey=username_error
 * 
 * # If a field error fails this rule, set this global error.
 * default.globalerrorkey=global_error
 *
 * #################################################
 * # Here is an exception to use for the password  #
 * # field.  The password cannot be empty.         #
 * #################################################
 *
 * # The list of filters to run against the password field.
 * password.filters=trim,compresswhitespace,illegalchars
 *
 * # The list of rules to run against the password field.
 * password.validators=required,length
 *
 * # The error message to display
 * password.message=The password field must not be empty and it must be longer than two characters.
 *
 * # The error key for the password field.
 * password.errorkey=password_error
 * 
 * # The global error key for the password field.
 * # This message is null, thereby replacing the global error key from default.globalerrorkey
 * password.globalerrorkey=
 *
 * #################################################
 * # Here is an exception to use for the alternate #
 * # field.  The value must be between 2 and 10    #
 * # characters long.                              #
 * #################################################
 *
 * # The list of filters to run against the alternate name field.
 * altname.filters=trim,compresswhitespace
 *
 * # The list of rules to run against the alternate name field.
 * altname.validators=length
 *
 * # The error message to display
 * altname.message=The alternate name must be two to ten characters long.
 *
 * # The error key.
 * altname.errorkey=altname_error
 *
 */
public class Validator implements ValidatorProvider
{


    /**
     * A dummy source that simply wraps a map.  This is used to provide the map to the validator
     * as a Source.
     */
    private static class MapSource implements Source
    {
        /**
         * The map is used directly, so setValue writes filtered values back into the caller's map.
         */
        private Map map;
        MapSource(Map map) 
        {
            this.map = map;
        }
                
        @Override
        public String getValue(String field) 
        {
            return (String)map.get(field);  
        }    
        
        @Override
        public void setValue(String field, String newValue) 
        { 
            map.put(field, newValue);
        }


    }


    /** Indicates that a given rule failed */
    public static class Error 
    {
        private String fieldName;
        private String value;
        private String ruleName;
        private String errorKey;
        /**
         * Global errors have a null field name and value and carry the messages of the first rule
         * that raised them.
         */
        private String[] msgs;

        Error(String fieldName, String value, String ruleName, String errorKey, String[] msgs)
        {
            this.fieldName = fieldName;
            this.value = value;
            this.ruleName = ruleName;
            this.errorKey = errorKey;
            this.msgs = msgs;
        }


        public final String getFieldName() { return fieldName; }

        public final String getValue()     { return value; }

        public final String getRuleName()  { return ruleName; }

        public final String getErrorKey()  { return errorKey; }

        public final String[] getMsgs()    { return msgs; }


        @Override
        public String toString()
        {
            return "(FieldName/Value) = (" + fieldName + "/" + value + ") failed rule " + ruleName;
        }
    }

    static Logger logger = Logger.getLogger(Validator.class);

    /** Validate a Map of values, on a form named formName, using the rule file formName.properties */
    public static List validate(String formName, Map formData, ConfigLookup configLookup, Locale locale)
    {
        // Returns null only when the form has no usable validator; a form without rules yields an
        // empty error list on later calls because NULL_VALIDATOR is cached.
        Validator.FormValidator formValidator = Validator.getValidator( formName, configLookup, locale);
        if ( formValidator == null )
            return null;
        Validator.Source v = new MapSource( formData );
        return Validator.validate( formValidator, v, locale, configLookup);
    }

    public static List validate(FormValidator formValidator, Source v)
    {
        // Runs with no locale and no config lookup, so locale-dependent rules use their default
        // branch.
        return validate( formValidator, v, null, null);
    }

    /**
     * Method, which is used to get a string of the values of given source
     * @param v source of values
     * @param fieldName name of field to get value(s) 
     * @return the string of values, delimiter is VALUE_SEP ("\t")
     */
    protected static String getValues( Source v, String fieldName)
    {
        // Splits a combined name on "+" and joins the values with a tab, e.g. "pw1+pw2" with
        // values "ab" and "cd" gives "ab\tcd". A missing value adds nothing but the tab still
        // appears, e.g. "\tcd", so positions are kept.
        StringTokenizer tokenizer = new StringTokenizer( fieldName, FIELD_NAME_SEP );
        String values = "";
        boolean b_first = true;
        while ( tokenizer.hasMoreTokens() )
        {
            if ( !b_first )
                values += VALUE_SEP;
            else
                b_first = false;
            fieldName  = tokenizer.nextToken();
            String value = v.getValue( fieldName );

            if (Utils.isNotNull(value))
            {
                values += value;
            }
        }

        return values;
    }

    /**
     * Validate a formValidator, whose properties are filled in a Source. 
     * @param formValidator a formValidator
     * @param v	a source of values from UI form
     * @param configLookup 
     * @return a list of the errors
     */
    public static List validate(FormValidator formValidator, Source v, Locale locale, ConfigLookup configLookup)
    {
        List errors = new LinkedList();
        List globalErrorRules = new LinkedList();

        Iterator i = formValidator.fieldValidators.iterator();
        while ( i.hasNext() )
        {
            // get field name and its value (or its value pieces, if field name includes FIELD_NAME_SEP)
            FieldValidator fv = ( FieldValidator ) i.next();
            String fieldName = fv.name;
            String value = getValues( v,  fieldName);

            // apply filters on each field.
            // fields separated by plus sign not filtered for now - if needed, add filters and rules parameters to Rule.isValid(...)
            // and modify rules to deal with fields being a combination of multiple values (concatenated string with delimiter)
            if (fieldName.indexOf(Validator.FIELD_NAME_SEP) == -1)
            {
            	Iterator i_filters = fv.fieldFilters.iterator();
            	while ( i_filters.hasNext() )
            	{
            		StringFilter stringFilter = ( StringFilter ) i_filters.next();
            		// fieldFilters holds flat pairs (filter, parameter), so each filter is read
            		// together with the next element; adding to that list one item at a time would
            		// shift every later pair and break this cast.
            		String filterParam = ( String ) i_filters.next();
            		String newValue = stringFilter.applyFilter( value, filterParam );
            		// update values for form with the filtered value
            		if ( !value.equals( newValue ) )
            		{
            			value = newValue;
            			v.setValue (fieldName, value);
            		}
            	}
            }
            
            // Special processing for illegalescapes validator;
            // If set, illegalchars filter defined below isn't applied
            boolean isIllegalEscapes = false;
            
            // apply validators on each field
            boolean isValid = true; 
            Iterator i_rules = fv.fieldRules.iterator();
            while ( i_rules.hasNext() )
            {
                FieldRule fr = ( FieldRule ) i_rules.next();

                String ruleName = fr.name;
                // Naming the illegalescapes rule anywhere in a field's rule list turns off the
                // later illegal character filter for that field, whether or not the rule passed.
                if ( Validator.ILLEGAL_ESCAPES_NAME.equals(ruleName) )
                    isIllegalEscapes = true;

                Rule r = fr.rule;
                if ( !r.isValid( value, locale, configLookup) )
                {
                    isValid = false;
                    if (logger.isDebugEnabled())
                    {
                      logger.debug( "validator " + fieldName + "." + ruleName + " failed for value '" + value + "'");
                    }

                    // Set global error if one is specified in the props.
                    String errorKey = fr.globalErrorKey;
                    if ( !Utils.isNull( errorKey ) )
                    {
                        // Save away rule information so that global error can be generated.
                        globalErrorRules.add( fr );
                    }

                    // Reset errorKey to field-specific key.
                    String lerrorKey = fr.errorKey;
                    if ( !Utils.isNull( lerrorKey ) )
                        errorKey = lerrorKey;

                    // Only bother to record rule if the errorKey is not null.
                    if ( !Utils.isNull( errorKey) )
                    {
                        Error error = new Error( fieldName, value, ruleName, errorKey, fr.msgs);
                        errors.add( error );
                    }

                }
            }

            // apply the illegal chars filter on each valid field
            if (isValid && !isIllegalEscapes && fv.doIllegalCharFilter)
            {
                String newValue = ILLEGAL_CHARS_FILTER.applyFilter(value);
                // update values for form with the filtered value
                if (!value.equals(newValue))
                {
                    logger.info("Invalid input supplied: '"+value+"' filtered to new value: '"+newValue+ "'");
                   value = newValue;
                   v.setValue(fieldName, value);
                }
            }
        }  // end loop over fields

        // Now generate global errors
        Iterator globalIt = globalErrorRules.iterator();
        Set seenIt = new HashSet();
        while ( globalIt.hasNext() )
        {
            FieldRule fr = ( FieldRule ) globalIt.next();
            String errorKey = fr.globalErrorKey;
            if ( !seenIt.contains( errorKey ) )
            {
                // Make sure only to create one global error for each key.
                seenIt.add( errorKey );
                Error error = new Error( null, null, fr.name, errorKey, fr.msgs);
                errors.add( error );
            }
        }
        return errors;
    }

    // token separator, which is used for multiple values of field
    public static final String VALUE_SEP = "\t";
    private static final String FIELD_NAME_SEP = "+";

    /**
     * Needs at least two tab-separated tokens, so a single field always fails both the equal and
     * the notequal rule. StringTokenizer skips empty tokens, so an empty piece is not compared:
     * "\tcd" counts as one token and fails.
     */
    private static boolean checkEqual(String values, boolean equalityCheck)
    {
        StringTokenizer tokenizer = new StringTokenizer( values, VALUE_SEP );
        if ( tokenizer.countTokens() <= 1 )
            return false;

        String firstValue = tokenizer.nextToken();
        while ( tokenizer.hasMoreTokens() )
        {
            String value = tokenizer.nextToken();
            boolean isEqual = firstValue.equals(value);
            // With equalityCheck false every later token must differ from the first token only;
            // two later tokens may still equal each other.
            if (equalityCheck != isEqual)
                return false;
        }

        return true;
    }


    public static void main(String[] argv) throws Exception
    {
        if ( argv.length < 2 )
        {
            System.err.println("Usage: java " + Validator.class.getName() + " RE strings...");
            System.exit(-1);
        }

        System.out.println("RE is -->" + argv[0] + "<--");
        for (int i = 1; i < argv.length; i++)
        {
            System.out.print(argv[i] + " is ");
            RegExpRule r = new RegExpRule(argv[0]);
            if ( r.isValid(argv[i], null, null) )
                System.out.println("valid");
            else
                System.out.println("invalid");
        }
    }

    private static Map rulesMap = new HashMap();
    private static Map filterMap = new HashMap();
    private static Map validators = Collections.synchronizedMap(new HashMap());
    private static FormValidator NULL_VALIDATOR = new FormValidator("");
    static
    {
        rulesMap.put(Validator.REQUIRED_NAME, new RequiredRule());
        rulesMap.put(Validator.ILLEGAL_CHARS_NAME, new IllegalCharsRule());
        rulesMap.put(Validator.ILLEGAL_ESCAPES_NAME, new IllegalEscapesRule());
        rulesMap.put(Validator.ALPHANUMERIC_NAME, new AlphaNumericRule());
        rulesMap.put( Validator.PROFANITY_NAME, new ProfanityRule() );
        rulesMap.put( Validator.PROFANITY_NAME_STRICT, new ProfanityRuleStrict() );
        rulesMap.put( Validator.INTEGER_NAME, new IntegerRule());
        rulesMap.put( Validator.ISO_DATE, new IsoDateRule());
        rulesMap.put( Validator.EMAIL_NAME, new EmailRule());
        rulesMap.put( Validator.EQUAL_NAME, new EqualRule() );
        rulesMap.put( Validator.NOT_EQUAL_NAME, new NotEqualRule() );
        rulesMap.put( Validator.PHONE_NAME, new PhoneRule() );
        rulesMap.put( Validator.EMAIL_VALIDATE_NAME, new EmailValidRule() );
        rulesMap.put( Validator.IP_ADDRESS, new IpAddressRule() );
        rulesMap.put( Validator.DATE_TIME, new DateTimeRule() );
        rulesMap.put( Validator.UNSUPPORTED, new UnsupportedRule());
        rulesMap.put( Validator.NON_NEGATIVE_NUMBER, new NonNegativeNumberRule());
        rulesMap.put( Validator.STRICT_ILLEGAL_CHARS_NAME, new SrtictIllegalCharsRule());
        filterMap.put(Validator.ILLEGAL_CHARS_NAME, new ScriptCharFilter());
        filterMap.put(Validator.TRIM_NAME, new TrimFilter());
        filterMap.put(Validator.COMPRESS_WHITESPACE_NAME, new CompressWhitespaceFilter());
        filterMap.put(Validator.ADJUST_FIELD_LENGTH, new AdjustLengthFilter());
        filterMap.put(Validator.REM_LEAD_ZERO, new RemoveLeadingZeroFilter());
    }

    private static String fieldMsg(String formName, String fieldName)
    {
        return " field '" + fieldName + "' on form '" + formName + "' ";
    }

    /**
     * Return a FormValidator for the given formName.
     * Upon failure, return null.
     */
        public static FormValidator getValidator(String formName, ConfigLookup configLookup, Locale locale)
    {
        FormValidator formValidator = null;

	InputStream is = null;
	
        // check for it already built.
        formValidator = (FormValidator) validators.get(formName);
        if (formValidator != null)
        {
            return formValidator;
        }

        // otherwise, search for it.
        String rulesFile = formName + ".properties";
        if (logger.isDebugEnabled()) {
            logger.debug("request is for " + formName + ", validator rules propfile is " + rulesFile);
        }

          Properties p = new Properties();

        // if configLookup (managed under PM CONFIG FRAMEWORK) specified.
          String s = null;
        PassMarkSystem pmSys = PassMarkSystemFactory.getInstance();
          try
          {
        // Without a caller-supplied lookup, the system default lookup is used; a config failure is
        // only logged and treated as no rule file.
        if ( configLookup == null )
        {
            configLookup = pmSys.getConfigLookupManager().getConfigLookup();
        }
        s = configLookup.lookupStringedReader(rulesFile, locale, null);
        
        if (s != null )
        {
            try 
            {
		 is = new ByteArrayInputStream( s.getBytes("UTF-8") );
            } 
            catch (UnsupportedEncodingException e) 
            {
                logger.error("Couldn't build validator for '" + rulesFile + "', caught exception " + e.getMessage(), e);
            }
        }
        
          }
          catch (PassMarkConfigException e1) 
          {
            if (logger.isDebugEnabled())
              logger.debug("Failed to retrieve " + rulesFile + " in the config framework.");
          }
        
        if (is != null)
        {
            try
            {
                p.load(is);

                if( logger.isDebugEnabled() )
                    logger.debug("rules are: " + p);

                formValidator = buildValidator(formName, p);
                validators.put(formName, formValidator);
            }
            catch(Exception e)
            {
                logger.error("Couldn't build validator for '" + rulesFile + "', caught exception " + e.getMessage(), e);
            }
            // If building fails, nothing is cached and null is returned, so the next call tries
            // the lookup and build again.
            return formValidator;
        }
        else
        {
            if (logger.isDebugEnabled())
                logger.debug("no validation defined for " + formName);

            // A form with no rule file is cached as NULL_VALIDATOR, so the next call returns that
            // empty validator instead of null and validates nothing without looking the file up
            // again.
            validators.put(formName, NULL_VALIDATOR);
            return null;
        }

    }

    private static FormValidator buildValidator(String formName, Properties p)
    {
        FormValidator formValidator = new FormValidator(formName);

        // for each field, get the validator and filter rules
        StringTokenizer st = new StringTokenizer(p.getProperty(PROPS_PROPS), COMMA);
        while (st.hasMoreTokens())
        {
            String fieldName = st.nextToken().trim();
            FieldValidator irv = new FieldValidator(fieldName);

            String validators = p.getProperty( fieldName + DOT + PROPS_VALIDATORS );
            if (Utils.isNull(validators))
                validators = p.getProperty( PROPS_DEFAULT + DOT + PROPS_VALIDATORS);

            if (Utils.isNull(validators))
            {
                logger.warn(fieldMsg(formName, fieldName) + " is in props list, but no validators defined");
                validators = "";
            }

            StringTokenizer st2 = new StringTokenizer(validators,COMMA);
            Set ruleNameSet = new HashSet();
            while (st2.hasMoreTokens())
            {
                String ruleName = st2.nextToken().trim();
                ruleNameSet.add(ruleName);

                String ruleValue = p.getProperty(fieldName + DOT + ruleName);
                if (Utils.isNull(ruleValue))
                    ruleValue = p.getProperty(PROPS_DEFAULT + DOT + ruleName);

                String s = DOT + ruleName + DOT + PROPS_ERROR_KEY;
                String errorKey = p.getProperty(fieldName + s);
                if (Utils.isNull(errorKey))
                    errorKey = p.getProperty(PROPS_DEFAULT + s);

                String s3 = DOT + ruleName + DOT + PROPS_GLOBAL_ERROR_KEY;
                String errorGlobalKey = p.getProperty(fieldName + s3);
                if (Utils.isNull(errorGlobalKey) )
                    errorGlobalKey = p.getProperty(PROPS_DEFAULT + s3);

                // With neither key set, the error key falls back to "<field>.<rule>.message",
                // which also serves as the property name for msg below.
                if (Utils.isNull(errorKey) && Utils.isNull(errorGlobalKey) )
                {
                    errorKey = fieldName + DOT + ruleName + DOT + PROPS_MESSAGE;
                }

                String msg = "";
                if ( !Utils.isNull( errorKey ) )
                    msg = p.getProperty(errorKey);

                // Per-rule messages are looked up under the keys <field>.<rule>.msgN
                String[] msgs = new String[MAX_MSGS];
                
                // Up to MAX_MSGS (4) messages are looked up per rule as .msg0 to .msg3, first
                // "<field>.<rule>.msgN", then "default.<rule>.msgN", then "default.<field>.msgN";
                // unmatched slots stay null.
                for (int i = 0; i < msgs.length ; i++)
                {
                    String s2 = ".msg" + String.valueOf(i);
                    String s4 = DOT + ruleName + s2;		// err message for the current rule
                    
                    // try to find message in load properties
                    String msgi = p.getProperty(fieldName + s4);
                    if (msgi == null)
                        msgi = p.getProperty(PROPS_DEFAULT + s4);
                    if (msgi == null)
                        msgi = p.getProperty(PROPS_DEFAULT + DOT + fieldName + s2);
                    if (msgi != null)
                        msgs[i] = msgi;
                }
                FieldRule item = new FieldRule(ruleName, ruleValue, errorKey, errorGlobalKey, msg, msgs);
                irv.fieldRules.add(item);
            }

            String formFilters = p.getProperty(fieldName + DOT + PROPS_FILTERS);
            if (Utils.isNull(formFilters))
                formFilters = p.getProperty(PROPS_DEFAULT + DOT + PROPS_FILTERS);
            // The class-wide default filter list applies only when neither the field nor
            // default.filters set any; setDefaultFilters changes it for every later build,
            // including other instances.
            if (Utils.isNull(formFilters)) // set local default
                formFilters = defaultFilterString;
            if (Utils.isNull(formFilters))
                formFilters = "";

            StringTokenizer ft = new StringTokenizer(formFilters,COMMA);
            while (ft.hasMoreTokens())
            {
                String filterName = ft.nextToken();
                // A filter with the same name as one of the field's rules is skipped, so e.g.
                // listing illegalchars as both means only the rule runs.
                if (ruleNameSet.contains(filterName))
                {
                    logger.debug(fieldMsg(formName, fieldName) + "has both a rule and a filter named '" + filterName + "'.  The rule will be applied and the filter will be ignored.");
                }
                else
                {
                    // illegalchars as a filter is not placed in the filter list; it only sets a
                    // flag so it runs after the rules, and only on a valid value.
                    if (filterName.equals(ILLEGAL_CHARS_NAME)) // special case
                    {
                        irv.doIllegalCharFilter = true;
                    }
                    else
                    {
                        StringFilter filter = (StringFilter) filterMap.get( filterName );
                        if (filter == null)
                        {
                            logger.error("Trying to apply unknown filter '" + filterName + "' to" + fieldMsg(formName, fieldName) );
                        }
                        else
                        {
                                // A filter's parameter comes from "<field>.<filter>" and defaults
                                // to an empty string, never null.
                                String filterParam = p.getProperty(fieldName + DOT + filterName);
                                if (Utils.isNull(filterParam))
                                    filterParam = "";

                                irv.fieldFilters.add(filter);
                                irv.fieldFilters.add(filterParam);
                        }
                    }
                }
            }
            formValidator.fieldValidators.add(irv);
        }
        return formValidator;
    }

    public static class FormValidator
    {
        String name;
        FormValidator(String name)
        {
            this.name = name;
        }

        List fieldValidators = new ArrayList(); // array of validator items
    }

    private static class FieldValidator
    {
        String name;
        FieldValidator(String name)
        {
            this.name = name;
        }
        List fieldRules = new ArrayList();    // array of field rules
        List fieldFilters = new ArrayList();  // filters that get applied before the rules.
        boolean doIllegalCharFilter = false;
    }

    private static class FieldRule
    {
        String name;		// name of the rule
        String errorKey;	// the error key, which is used by error display on UI
        String globalErrorKey; // the global error key
        String msg;		// the error message on UI
        String[] msgs;		// the list of our error messages
        Rule rule;		// the rule as an object, which is used to check 

        FieldRule(String name, String pattern, String errorKey, String globalErrorKey, String msg, String[] msgs)
        {
            this.name = name;
            this.errorKey = errorKey;
            this.globalErrorKey = globalErrorKey;
            this.msg = msg;
            this.msgs = msgs;
            // Named built-in rules are shared instances from rulesMap; unknown names build a new
            // rule from the property value, and any name that matches nothing else is taken as a
            // regular expression.
            rule = (Rule) rulesMap.get(name);
            if ( rule == null)
            {
                if ( name.equalsIgnoreCase( Validator.LENGTH_NAME ) )
                    rule = new LengthRule(pattern);
                else if ( name.equalsIgnoreCase( Validator.INTEGER_RANGE ) )
                    rule = new IntegerRangeRule(pattern);
                else if ( name.equalsIgnoreCase( Validator.ENUMERATED_VALS_NAME ) )
                    rule = new EnumsOnlyRule(pattern);
                else if ( name.equalsIgnoreCase( Validator.REG_EXP_ALIAS ) )
                    rule = new RegExpRuleAlias(pattern);
                else if ( name.equalsIgnoreCase( Validator.REG_EXP_LIST ) )
                    rule = new RegExpRuleList(pattern);
                else
                    rule = new RegExpRule(pattern);
            }
        }
    }


    private interface Rule
    {
        boolean isValid(String value, Locale locale, ConfigLookup configLookup);
    }

    private static class RequiredRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            return (value != null)
                    && (value.trim().length() > 0);
        }
    }

    /**
     * Ensure that the field contains one of an enumerated list of values.
     * Valid values are passed in via a comma-delimited list in the properties string.
     */
    private static class EnumsOnlyRule implements Rule
    {
        private HashMap m = new HashMap();

        public EnumsOnlyRule(String enums)
        {
            if ( enums == null )
                return;
            String[] vals = enums.split(",");
            if ( vals == null )
                return;
            for (int i = 0; i < vals.length; i++)
            {
                m.put(vals[i], vals[i]);
            }
        }
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;
            // The literal string "null" is treated like a missing value and passes, as in most
            // rules below.
            if ( value.equals("null") )
                return true;

            if ( m.containsKey( value ) )
                return true;
            return false;
        }
    }

    private static class DateTimeRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;
            if ( value.equals("null") )
                return true;
            Date myDate = DateTimeUtils .fromDateString(value);
            if (myDate != null)
                return true;
            
            logger.debug("Date string: "+value+" does not appear to be of any formats we support");
            return false;
        }
    }

    private static class IpAddressRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;
            if ( value.equals("null") )
                return true;

            return IpUtils.isIpAddr( value );
        }
    }

    private static class LengthRule implements Rule
    {

        public LengthRule(String lengthString)
        {
            /////////////
            // Some validators may take in an integer range between min and max
            // So pull out the min and max (if they exist) from the passed string
            ////////////

            int len = 0;

            if (Utils.isNotNull(lengthString))
                len = lengthString.length();

            boolean nump = false;
            int start = 0;
            for (int i = 0; i <= len; i++)
            {
                // we pretend that there's an extra character after the end of our string
                char c = (i == len ? 'x' : lengthString.charAt(i));

                if (Character.isDigit(c))
                {
                    // beginning of number
                    if (!nump)
                    {
                        start = i;
                        nump = true;
                    }
                }
                else if (nump)
                {
                    // end of number
                    nump = false;
                    String numString = lengthString.substring(start, i);
                    int num = -1;
                    try
                    {
                        num = Integer.parseInt(numString, 10);
                    }
                    catch (NumberFormatException nfe)
                    {
                        logger.error("Length Validator can't parse string '" + lengthString + "'");

                        return;
                    }

                    if (minLen != -1)
                    {
                        maxLen = num;
                        break;
                    }
                    else
                        minLen = num;
                }
            }
            // With fewer than two numbers one bound stays -1; with max -1 no non-empty value
            // passes.
            if( minLen == -1 || maxLen == -1)
                logger.error("Length Validator processing invalid string '" + lengthString + "'");
        }

        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;
            if ( value.equals("null") )
                return true;

            int len = value.length();
            // Empty, null and the literal "null" pass, so length alone does not make a field
            // required.
            return minLen <= len && len <= maxLen;
        }

        protected int minLen = -1;
        protected int maxLen = -1;
    }

    private static class IllegalCharsRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            // Without a locale, or for English, one combined check is used; other locales check
            // only escape and scripting characters.
            if (locale == null || Locale.ENGLISH.equals(locale))
            {
                return !ScriptCharFilter.containsIllegalChar( value );
            }
            else
            {
                return !ScriptCharFilter.containIllegalEscapeChars(value)
                    && !ScriptCharFilter.containIllegalScriptingChars(value);
            }
        }
    }

    private static class SrtictIllegalCharsRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            return !ScriptCharFilter.containsIllegalCharStrict( value );
        }
    }

    private static class UnsupportedRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;
            if ( value.equals("null") )
                return true;
            // Only empty, null, "null" or "false" pass, so any other value for this field fails.
            if ( value.equals("false") )
                return true;

            return false;
        }
    }

    /**
     * Rule which tests the value for illegal escape and scripting characters;
     * placed into rulesMap under "illegalescapes".
     */
    private static class IllegalEscapesRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            return !ScriptCharFilter.containIllegalEscapeChars(value)
                    && !ScriptCharFilter.containIllegalScriptingChars(value);
        }
    }

    private static class AlphaNumericRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            // Unlike most rules this one has no null check; letters, digits and whitespace of any
            // script pass, and an empty value passes.
            int len = value.length();
            for(int i = 0; i < len; i++)
            {
                char c = value.charAt(i);
                if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c))
                    return false;
            }
            return true;
        }
    }

    private static class ProfanityRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup cl)
        {
                RsaSystem pmSys = PassMarkSystemFactory.getInstance();

                boolean valid = true;
                // containsProfanity returns true on a match, so the rule passes only when nothing
                // is found; the strict variant passes true as the last argument.
                valid = pmSys.containsProfanity(value, locale, cl, false);
                if ( valid )
                    return false;
                return true;
        }
    }

    private static class ProfanityRuleStrict implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup cl)
        {
                RsaSystem pmSys = PassMarkSystemFactory.getInstance();

                boolean valid = true;
                valid = pmSys.containsProfanity(value, locale, cl, true);
                if ( valid )
                    return false;
                return true;
        }
    }

    /**
     * Reuses the length rule's min,max parsing to check an integer range
     *
     */
    private static class IntegerRangeRule extends LengthRule
    {
        private int min = -1;
        private int max = -1;

        private IntegerRangeRule(String rangeString)
        {
            super(rangeString);

            // The base constructor parses the bounds, so "1-100" gives min 1 and max 100. A minus
            // sign counts as a separator, so negative bounds cannot be written.
            max = maxLen;
            min = minLen;
        }

        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;

            if ( value.equals("null") )
                return true;


            try
            {
                int num = Integer.parseInt(value);
                return min <= num && num <= max;
            }
            catch(NumberFormatException fnf)
            {
                return false;
            }
        }
    }

    private static class NonNegativeNumberRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;

            if ( value.equals("null") )
                return true;

            try
            {
                // If no decimal point, parse as a whole number
                if ( value.indexOf(".") == -1 )
                {
                    long num = Long.parseLong(value);
                    return num >= 0;
                }

                // Otherwise parse as a decimal number
                double num2 = Double.parseDouble(value);
                return num2 >= 0;
            }
            catch( NumberFormatException fnf )
            {
                return false;
            }
        }
    }

    private static class IntegerRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;

            if ( value.equals("null") )
                return true;


            try
            {
                Integer.parseInt(value);
                return true;
            }
            catch( NumberFormatException fnf )
            {
                return false;
            }
        }
    }

    private static class IsoDateRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;

            if ( value.equals("null") )
                return true;


            try
            {
                DateTimeUtils.fromISODate( value );
                return true;
            }
            catch( PassMarkException iae )
            {
                return false;
            }
        }
    }

    private static class EmailRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;

            if ( value.equals("null") )
                return true;


            try
            {
                InternetAddress emailAddr = new InternetAddress(value);
                emailAddr.validate();
                return true;
            }
            catch(AddressException ae)
            {
                return false;
            }
        }
    }

    /**
     * This rule checks to see if all of the fields are equal.
      */
    private static class EqualRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            return checkEqual(value, true);
        }
    }

    /**
     * This rule checks to see if all of the fields differ from the first one.
     */
    private static class NotEqualRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            return checkEqual(value, false);
        }
    }

    /** Use like a reg exp to make sure the value is all numeric. */
    private static class PhoneRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;

            if ( value.equals("null") )
                return true;

            // Digits only, and empty passes, so "555-1234" fails.
            String regexp = "\\d*";

            // Use the regexp to test for numeric and return the results
            Pattern p = Pattern.compile(regexp);

            if ( Utils.isNotNull( value ) )
            {
                Matcher m = p.matcher(value);

                return m.matches();
            }
                return true;
        }
    }

    private static class EmailValidRule implements Rule
    {
        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( Utils.isNull( value ) )
                return true;

            // Unlike the email rule, "null" is not exempt here; a null or empty value passes.
            return ScriptCharFilter.isValidEmailPattern( value );
        }
    }

    private static class RegExpRule implements Rule
    {
        private Pattern pattern;

        public RegExpRule(String regExp)
        {
            try
            {
                pattern = Pattern.compile(regExp);
            }
            catch(PatternSyntaxException pse)
            {
                logger.error("Validator properties contains invalid regex syntax -->" + regExp + "<--");
            }
            catch(Exception e1)
            {
                logger.error("Couldn't compile regexp. caught exception " + e1.getMessage(), e1);
            }
        }

        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
           // The value is run through ScriptCharFilter.filter before matching, so the pattern sees
           // the filtered text; matches() requires the whole value to match.
           if ( value != null ) value = ScriptCharFilter.filter( value );
            if ( pattern == null )
                return false;
            Matcher m = pattern.matcher(value);
            return m.matches();
        }
    }

    private static class RegExpRuleAlias implements Rule
    {
        private Pattern[] patterns;

        public RegExpRuleAlias(String regExpAliases)
        {
            try
            {
                String[] patternsString = regExpAliases.split(",");

                patterns = new Pattern[patternsString.length];

                for(int i=0; i<patternsString.length; i++)
                {
                    // Only the aliases "email" and "alphanumeric" are known; any other entry is
                    // logged and leaves a null slot in the array.
                    if ( patternsString[ i ].equalsIgnoreCase( Validator.EMAIL_NAME ) )
                        patterns[ i ] = ScriptCharFilter.EMAIL_FORMAT;
                    else if ( patternsString[ i ].equalsIgnoreCase( Validator.ALPHANUMERIC_NAME ) )
                        patterns[ i ] = ScriptCharFilter.ALPHA_NUMERIC_FORMAT;
                    else
                        logger.error("Validator properties contains invalid alias regex  -->" + regExpAliases + "<--");
                }
            }
            catch(PatternSyntaxException pse)
            {
                logger.error("Validator properties contains invalid regex syntax -->" + regExpAliases + "<--");
            }
        }

        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
            if ( value != null ) value = ScriptCharFilter.filter( value );
            // Passes when any one pattern fully matches the filtered value.
            for( int i=0; i<patterns.length; i++)
            {
                if ( patterns[i] == null )
                    continue;
                Matcher m = patterns[i].matcher(value);
                if( m.matches() )
                    return true;
            }

            return false;
        }
    }

    private static class RegExpRuleList implements Rule
    {
        private Pattern[] patterns;

        public RegExpRuleList(String regExpList)
        {
            try
            {
                ArrayList patternsList = new ArrayList();

                // Splits on the first comma not preceded by a backslash, e.g. "a\\,b,c" becomes
                // "a\\,b" and "c". The escaped comma stays in the pattern, where the backslash
                // then matches a literal comma.
                String reSeg = "^(.*?[^\\\\])";
                String orRE = "(.+)$";
                String regexRemainder = regExpList;

                // Regex to split off the first regex of a list separated by unescaped commas.
                String pRE = reSeg + "," + orRE;
                Pattern p = Pattern.compile(pRE);
                Matcher m = p.matcher(regExpList);
                while (m.find())
                {
                    // Pull out a regular expression (like the email regex and some complicated regular expressions)
                    patternsList.add(m.group(1));
                    // Set the regexRemainder to the remainder of the string to continue looking for elements of the list
                    regexRemainder = m.group(2);

                    // Continue matching against the remainder
                    m = p.matcher(regexRemainder);
                }

                // Add the last element of the RegEx list
                patternsList.add(regexRemainder);

                patterns = new Pattern[patternsList.size()];

                for(int i=0; i<patternsList.size(); i++)
                {
                    patterns[i] = Pattern.compile((String)patternsList.get(i));
                }
            }
            catch(PatternSyntaxException pse)
            {
                logger.error("Validator properties contains invalid regex syntax -->" + regExpList + "<--");
            }
        }

        public boolean isValid(String value, Locale locale, ConfigLookup configLookup)
        {
           if ( value != null ) value = ScriptCharFilter.filter( value );
            for( int i=0; i<patterns.length; i++)
            {
                if ( patterns[i] == null )
                    continue;
                Matcher m = patterns[i].matcher(value);
                if( m.matches() )
                    return true;
            }

            return false;
        }
    }

    private static final int MAX_MSGS = 4;
    public static final String REQUIRED_NAME            = "required";
    public static final String ILLEGAL_ESCAPES_NAME     = "illegalescapes";
    public static final String ILLEGAL_CHARS_NAME       = "illegalchars";
    public static final String STRICT_ILLEGAL_CHARS_NAME = "strictIllegalchars";
    public static final String ALPHANUMERIC_NAME        = "alphanumeric";
    public static final String INTEGER_NAME             = "integer";
    /** A valid range can be specified here by min,max. */
    public static final String INTEGER_RANGE            = "integerrange";
    /** A valid value should be a non-negative number. A conversion is attempted */
    public static final String NON_NEGATIVE_NUMBER      = "nonnegativenumber";
    public static final String LENGTH_NAME              = "length";
    public static final String PROFANITY_NAME           = "blacklist";
    public static final String PROFANITY_NAME_STRICT           = "strictBlacklist";
    public static final String ISO_DATE                 = "isodate";
    public static final String EMAIL_NAME               = "email";
    public static final String EQUAL_NAME               = "equal";
    public static final String NOT_EQUAL_NAME               = "notequal";
    public static final String UNSUPPORTED              = "unsupported";
    public static final String TRIM_NAME                = "trim";
    public static final String COMPRESS_WHITESPACE_NAME = "compresswhitespace";
    public static final String PROPS_PROPS              = "props";
    public static final String PROPS_DEFAULT            = "default";
    public static final String PROPS_VALIDATORS         = "validators";
    public static final String PROPS_FILTERS            = "filters";
    public static final String PROPS_ERROR_KEY          = "errorkey";
    public static final String ENUMERATED_VALS_NAME     = "enumsonly";
    public static final String PROPS_GLOBAL_ERROR_KEY   = "globalerrorkey";
    public static final String PROPS_MESSAGE          = "message";
    public static final String PROPS_MSG_ROOT          = "msg";
    public static final String PHONE_NAME              = "phone";
    public static final String EMAIL_VALIDATE_NAME     = "emailValid";
    public static final String IP_ADDRESS			   = "ipaddress";
    public static final String DATE_TIME			   = "datetime";
    public static final String ADJUST_FIELD_LENGTH	   = "adjustlength";
    public static final String REG_EXP_ALIAS           = "regexpalias";
    public static final String REG_EXP_LIST            = "regexplist";
    public static final String REM_LEAD_ZERO           = "removeLeadingZero";

    private static final String DOT                     = ".";
    private static final String COMMA                   = ",";
    private static StringFilter ILLEGAL_CHARS_FILTER    = new ScriptCharFilter();

    // Filters used when neither the field nor the defaults configure any.
    private static String defaultFilterString = "trim,compresswhitespace,illegalchars";
    public void setDefaultFilters(String filterString) { defaultFilterString = filterString; }
    public String getDefaultFilters() { return defaultFilterString; }

    static public interface Source
    {
      String getValue(String field);

      void setValue(String field, String newValue);
    }

    public void resetValidator()
    {
    	// Clears the shared cache for all forms so the next request reloads rule files, including
    	// forms cached as having no rules.
    	validators.clear();
    }

}
