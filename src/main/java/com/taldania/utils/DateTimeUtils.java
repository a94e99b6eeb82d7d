/*
 * Parses date strings in several fixed patterns and ISO 8601 forms into Date values, and formats
 * Dates back to strings, including UTC and local-offset ISO text. Each pattern lives in a
 * ThreadLocal SimpleDateFormat reached through a private getter, so every thread works with its
 * own formatter instance. fromDateString(String) tries those patterns and the hand-written
 * fromISODate parser in a fixed order and returns the first full match, or null. fromISODate walks
 * the text with a StringTokenizer whose delimiter set is switched per field, then builds the
 * instant in getTime using a fixed-offset zone. The remaining helpers shift instants by the JVM
 * default zone's offset or read calendar fields in that zone.
 */
package com.taldania.utils;

import com.rsa.csd.api.PassMarkException;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Date and time parsing and formatting helpers. The formatters are kept
 * per thread since SimpleDateFormat is not thread safe.
 */
public class DateTimeUtils {

    /**
     * Receives the debug trace of every parse attempt and the warning logged for a null input
     * string.
     */
    private static final Logger logger = Logger.getLogger(DateTimeUtils.class);
    
    /**
     * Same yyyy-MM-dd pattern as DATE_FORMAT_7 but a separate per-thread instance; in this class
     * it is read only by toSimpleDateString, while DATE_FORMAT_7 is used for parsing.
     */
    private static ThreadLocal<SimpleDateFormat> DATE_ONLY_FORMATTER =
        new ThreadLocal<SimpleDateFormat>() {
            // Runs once per thread on that thread's first get(), so each thread builds its own
            // formatter and the mutable SimpleDateFormat state is not shared between threads.
            protected synchronized SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd");
            }
        };
        
    /**
     * Numeric zone offset without a colon, e.g. 2006-08-23T18:15:30-0500; tried first when parsing
     * and also used by toDate1FormatString.
     */
    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_1 =
        new ThreadLocal<SimpleDateFormat>() {
            protected synchronized SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            }
        };

    /**
     * Zone given as a general time zone name after a space, e.g. 2006-08-23T18:15:30 EST.
     */
    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_2 =
        new ThreadLocal<SimpleDateFormat>() {
            protected synchronized SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss zzzz");
            }
        };

    /**
     * Compact minute-precision form with no separators, e.g. 200608231815.
     */
    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_3 =
        new ThreadLocal<SimpleDateFormat>() {
            protected synchronized SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyyMMddHHmm");
            }
        };

    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_4 =
        new ThreadLocal<SimpleDateFormat>() {
            protected synchronized SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            }
        };

    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_5 =
        new ThreadLocal<SimpleDateFormat>() {
            protected synchronized SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
        };

    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_6 =
        new ThreadLocal<SimpleDateFormat>() {
            protected synchronized SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
        };

    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_7 =
        new ThreadLocal<SimpleDateFormat>() {
            protected synchronized SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd");
            }
        };

    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_8 =
        new ThreadLocal<SimpleDateFormat>() {
            protected synchronized SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyyMMdd");
            }
        };
        
    /**
     * The quoted 'Z' is literal text, not a zone field, so output always ends in Z whatever the
     * formatter's zone; toUtcIsoDate shifts the Date first so the printed wall clock is UTC. A
     * single S prints milliseconds unpadded, so 5 ms gives .5 and 123 ms gives .123.
     */
    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_ISO_1 =
        new ThreadLocal<SimpleDateFormat>() {
            protected synchronized SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
            }
        };

    /**
     * The unquoted Z prints the default zone's offset in -0500 form; toLocalIsoDate inserts the
     * colon afterwards.
     */
    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT_ISO_2 =
        new ThreadLocal<SimpleDateFormat>() {
            protected synchronized SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZ");
            }
        };


    /**
     * Each getter returns the calling thread's formatter, creating it on first use; the returned
     * instance belongs to that thread and should not be handed to another.
     */
    private static SimpleDateFormat getDateOnlyFormat() {
        return DATE_ONLY_FORMATTER.get();
    }

    private static SimpleDateFormat getDate1Format() {
        return DATE_FORMAT_1.get();
    }

    private static SimpleDateFormat getDate2Format() {
        return DATE_FORMAT_2.get();
    }
    
    private static SimpleDateFormat getDate3Format() {
        return DATE_FORMAT_3.get();
    }
    
    private static SimpleDateFormat getDate4Format() {
        return DATE_FORMAT_4.get();
    }
    
    private static SimpleDateFormat getDate5Format() {
        return DATE_FORMAT_5.get();
    }
    
    private static SimpleDateFormat getDate6Format() {
        return DATE_FORMAT_6.get();
    }
    
    private static SimpleDateFormat getDate7Format() {
        return DATE_FORMAT_7.get();
    }
    
    private static SimpleDateFormat getDate8Format() {
        return DATE_FORMAT_8.get();
    }
    
    private static SimpleDateFormat getDateISO1Format() {
        return DATE_FORMAT_ISO_1.get();
    }
    
    private static SimpleDateFormat getDateISO2Format() {
        return DATE_FORMAT_ISO_2.get();
    }


    /**
     * Returns the result of the first attempt that consumes the whole string, so order matters: a
     * shorter pattern rejects longer text instead of taking its prefix, e.g. 2006-11-15 09:12
     * fails yyyy-MM-dd because parsing stops at index 10 of 16, and is later matched by yyyy-MM-dd
     * HH:mm. Null input and text matching no attempt both end in null.
     */
    public static final Date fromDateString(String dateString) {

        Date date = null;
        
        date = fromDateString(dateString, getDate1Format());
        if(date!= null){
            return date;
        }
        
        date = fromDateString(dateString, getDate2Format());
        if(date!= null){
            return date;
        }
        
        date = fromDateString(dateString, getDate7Format());
        if(date!= null){
            return date;
        }
        
        // The ISO parser reports failure by throwing rather than returning null, so the exception
        // is only logged and the remaining patterns are still tried.
        try {
            date = fromISODate(dateString);
            if(date!= null){
                return date;
            }
        } catch(PassMarkException e) {
            logger.debug(   "Date string: " + dateString + " does not appear to be of ISO 8601 format.  "
                    + "Try other formats");
        }
        
        // Reached only after the zoned, date-only and ISO attempts have failed, e.g. for
        // 200608231815.
        date = fromDateString(dateString, getDate3Format());
        if(date!= null){
            return date;
        }
        
        date = fromDateString(dateString, getDate4Format());
        if(date!= null){
            return date;
        }
        
        logger.debug(   "Date string: " + dateString + " does not appear to be of format yyyy-MM-dd HH:mm:ss.SSS "
                + "Try other formats");

        date = fromDateString(dateString, getDate5Format());
        if(date!= null){
            return date;
        }

        logger.debug(   "Date string: " + dateString + " does not appear to be of format yyyy-MM-dd HH:mm:ss "
                + "Try other formats");

        
        date = fromDateString(dateString, getDate6Format());
        if(date!= null){
            return date;
        }

        logger.debug(   "Date string: " + dateString + " does not appear to be of format yyyy-MM-dd HH:mm "
                + "Try other formats");

        // Tried last; a string such as 20061115 has no hour and minute digits, so it cannot fully
        // match yyyyMMddHHmm earlier.
        date = fromDateString(dateString, getDate8Format());
        if(date!= null){
            return date;
        }

        logger.debug("Date string: " + dateString + " does not appear to be of any formats we support");
        
        return null;
    }

    /**
     * Accepts the parse only when the ParsePosition reached the end of the string, so trailing
     * text rejects the match: e.g. 2006-11-15 09:12:56.123 against yyyy-MM-dd HH:mm:ss stops at
     * index 19 of 23 and yields null. The formatter's own leniency still applies to field values
     * such as month 13.
     */
    public static Date fromDateString(String dateString, SimpleDateFormat format) {
        
        logger.debug("dateString = " + dateString + ", format = " + format);
            
        try {
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(dateString, pos);
            if(date == null || dateString.length() != pos.getIndex()){
                logger.debug("Unable to parse the input string to a date with the given format. Input date = "
                        + dateString + " format = " + format);
                date = null;
            }
            return date;
        } catch(NullPointerException e){
            logger.warn("DateString is Null");
            return null;
        }
    }

    /**
     * Builds a new SimpleDateFormat from the caller's pattern on every call, so no per-thread
     * formatter is involved; an invalid pattern string fails in the constructor.
     */
    public static String toDateString(Date date, String format) {

        logger.debug("date format = " + format);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String dateString = dateFormat.format(date);
        logger.debug("Date String = " + dateString);
        return dateString;

    }

    /**
     * Accepts yyyy-MM-dd alone, or followed by T, hh:mm, an optional :ss, an optional .fraction
     * and a required zone of Z, +hh:mm or -hh:mm; any structural or numeric problem raises
     * PassMarkException. A date without time is taken as midnight at offset zero. Field lengths
     * are checked but value ranges are not, so e.g. month 13 is handed on to Calendar as is.
     */
    public static Date fromISODate(String strISO) throws PassMarkException
    {
        if (strISO == null || strISO.trim().length() == 0)
        {
            throw new PassMarkException(
                   "Unable to convert ISO date to Date object.  Input string is null or empty");
        }
        // Surrounding whitespace is tolerated because only the trimmed text is tokenized.
        String strDate = strISO.trim();

        // Delimiters come back as tokens, so every separator needs its own nextToken call to be
        // consumed; each nextToken(String) also replaces the delimiter set for all later calls.
        StringTokenizer tokenizer = new StringTokenizer(strDate, "-", true);

        //
        // date format: yyyy-MM-dd[Thh:mm[:ss[.fraction]](Z|+hh:mm|-hh:mm)]
        //
        String strYear = null;

        /* ---------------------------------------------------------
         * Get year
         * ---------------------------------------------------------
         */
        int nYear;
        try
        {
            strYear = tokenizer.nextToken("-");
            if (strYear == null || strYear.length() != 4)
            {
                throw new PassMarkException("Invalid input string: " + strISO
                        + " (Year must exist and must be 4 digit)");
            }
            nYear = Integer.parseInt(strYear);
        }
        catch (NoSuchElementException e)
        {
            throw new PassMarkException("Invalid ISO String: " + strDate
                    + " Unable to get Year");
        }        
        catch (NumberFormatException e)
        {
            throw new PassMarkException("Invalid year: " + strYear);
        }

        /* ---------------------------------------------------------
         * Skip delimeter between year and month
         * ---------------------------------------------------------
         */
        if (!tokenizer.hasMoreTokens())
            throw new PassMarkException("Invalid ISO String: " + strDate + " Unable to get Month");
        // Consumes the '-' token returned because of returnDelims; without it the month read would
        // return the '-' itself.
        tokenizer.nextToken("-");

        String strMon = null;

        /* ---------------------------------------------------------
         * Get Month
         * ---------------------------------------------------------
         */
        int nMon;
        try
        {
            strMon = tokenizer.nextToken("-");
            if (strMon == null || strMon.length() != 2)
            {
                throw new PassMarkException("Invalid input string: " + strISO
                        + " (Month must exist and must be 2 digit)");
            }
            nMon = Integer.parseInt(strMon);
        }
        catch (NoSuchElementException e)
        {
            throw new PassMarkException("Invalid ISO String: " + strDate
                    + " Unable to get Month");
        }
        catch (NumberFormatException e)
        {
            throw new PassMarkException("Invalid Month: " + strMon);
        }

        /* ---------------------------------------------------------
         * Skip delimeter between month and day
         * ---------------------------------------------------------
         */
        if (!tokenizer.hasMoreTokens())
            throw new PassMarkException("Invalid ISO String: " + strDate + " Unable to get Day");
        tokenizer.nextToken("-");

        /* ---------------------------------------------------------
         * Get day
         * ---------------------------------------------------------
         */
        String strDay = null;
        int nDay;
        try
        {
            // Switching the delimiter set to T makes the day token everything up to T, so the '-'
            // of a negative offset later on is no longer a delimiter; in 2006-08-23T18:15:30-05:00
            // this yields 23. Without a T the token is the rest of the string, which then must be
            // exactly two characters.
            strDay = tokenizer.nextToken("T");
            if (strDay == null || strDay.length() != 2)
            {
                throw new PassMarkException("Invalid input string: " + strISO
                        + " (Day must exist and must be 2 digit)");
            }
            nDay = Integer.parseInt(strDay);
        }
        catch (NoSuchElementException e)
        {
            throw new PassMarkException("Invalid ISO String: " + strDate
                    + " Unable to get Day");
        }
        catch (NumberFormatException e)
        {
            throw new PassMarkException("Invalid Day: " + strDay);
        }

        // No more token - done, there is no time info
        if (!tokenizer.hasMoreTokens())
            return getTime(nYear, nMon, nDay, 0, 0, 0, 0);
        else
        {
            // We do have time info.
            // Can either be:
            // hh:mm:ss.ssss(Z|+hh:mm|-hh:mm)
            // hh:mm(Z|+hh:mm|-hh:mm)

            tokenizer.nextToken("T"); // swallow the "T" delimiter

            String strTimeAndTimeZone = null;
            try
            {
                // The trimmed text is not expected to contain a newline, so this takes everything
                // after the T, e.g. 18:15:30-05:00.
                strTimeAndTimeZone = tokenizer.nextToken("\n");
            }
            catch (NoSuchElementException e)
            {
                throw new PassMarkException("Invalid ISO String: " + strDate
                        + " Time indicator: \"T\" is present but there's no time info");
            }

            /* ---------------------------------------------------------
             * Separate time and timezone offset
             * ---------------------------------------------------------
             */
            String strTime = null,/* e.g. hh:mm:ss.mm */
            strTimeZoneOffset = null, /* e.g. hh:mm */
            strOffsetHr = null,
            strOffsetMin = null;
            int nTimeZoneOffsetMin = 0, /* in minutes */
            nIndex;

            boolean bUTCTime = false;

            // Z is checked first and must be the final character; the time before it keeps an
            // offset of zero minutes.
            nIndex = strTimeAndTimeZone.indexOf("Z");
            if (nIndex >= 0)
            {

                // This time is in UTC format
                bUTCTime = true;
                // utc time ends with "Z", remove it
                if (nIndex != strTimeAndTimeZone.length() - 1)
                    throw new PassMarkException("Invalid ISO String: "+strISO+" Must not have any more characters after the UTC designator 'Z'");
                strTime = strTimeAndTimeZone.substring(0, nIndex);
            }
            else
            {
                //
                // Either "+" or "-" is coming
                //
                nIndex = strTimeAndTimeZone.indexOf("+");
                // The date's hyphens were already consumed, so a '+' or '-' found here can only
                // start the offset.
                if (nIndex >= 0)
                {
                    // there is an offset and it is ahead of UTC.
                    // The offset value is in hh:mm format
                    //

                    // Ensure that the strings does not end with "+"
                    if (strTimeAndTimeZone.endsWith("+"))
                    {
                        throw new PassMarkException(
                                "ISO data has invalid time zone offset: "
                                        + strISO);
                    }

                    strTime = strTimeAndTimeZone.substring(0, nIndex);

                    strTimeZoneOffset = strTimeAndTimeZone.substring(nIndex + 1);

                    // parse out HH and MM
                    nIndex = strTimeZoneOffset.indexOf(":");
                    if (nIndex < 0)
                        throw new PassMarkException("Inavlid Timezone offset: "
                                + strTimeZoneOffset);
                    strOffsetHr = strTimeZoneOffset.substring(0, nIndex);

                    strOffsetMin = strTimeZoneOffset.substring(nIndex + 1);
                    try
                    {
                        // Total offset in minutes, e.g. +05:30 gives 5*60+30 = 330 minutes ahead
                        // of UTC.
                        nTimeZoneOffsetMin = (Integer.parseInt(strOffsetHr)
                                * 60 + Integer.parseInt(strOffsetMin));
                    }
                    catch (NumberFormatException e)
                    {
                        throw new PassMarkException("Inavlid Timezone offset: "
                                + strTimeZoneOffset);
                    }

                }
                else
                {
                    // Either behind UTC or there is no time zone offset
                    //
                    nIndex = strTimeAndTimeZone.indexOf("-");
                    // A '-' after the time marks an offset behind UTC; with no Z, '+' or '-' the
                    // string is rejected, so a zone is mandatory once a time is present.
                    if (nIndex >= 0)
                    {
                        // there is an offset and it is behind UTC.
                        // The offset value is in hh:mm format
                        //

                        // Ensure that the strings does not end with "-"
                        if (strTimeAndTimeZone.endsWith("-"))
                        {
                            throw new PassMarkException(
                                    "ISO data has invalid time zone offset: "
                                            + strISO);
                        }

                        strTime = strTimeAndTimeZone.substring(0, nIndex);

                        strTimeZoneOffset = strTimeAndTimeZone.substring(nIndex + 1);

                        // parse out HH and MM
                        nIndex = strTimeZoneOffset.indexOf(":");
                        if (nIndex < 0)
                            throw new PassMarkException(
                                    "Inavlid Timezone offset: "
                                            + strTimeZoneOffset);
                        strOffsetHr = strTimeZoneOffset.substring(0, nIndex);

                        strOffsetMin = strTimeZoneOffset.substring(nIndex + 1);
                        try
                        {
                            // Negated so that -05:00 becomes -(5*60+0) = -300 minutes.
                            nTimeZoneOffsetMin = -1
                                    * (Integer.parseInt(strOffsetHr) * 60 + Integer.parseInt(strOffsetMin));
                        }
                        catch (NumberFormatException e)
                        {
                            throw new PassMarkException(
                                    "Inavlid Timezone offset: "
                                            + strTimeZoneOffset);
                        }
                    }
                    else
                        throw new PassMarkException("Invalid ISO String: "+strISO
                                    + " Timezone portion not found");

                }
            }

            /* ---------------------------------------------------------
             * Get time
             * ---------------------------------------------------------
             */
            int nHour = 0, nMin = 0, nSec = 0;

            int localDelta = 0;

            /* ---------------------------------------------------------
             * Seperate Time into hours:minutes:seconds
             * ---------------------------------------------------------
             */
            tokenizer = new StringTokenizer(strTime, ":", true);
            String strHour = null;
            String strMin = null;
            String strSec = null;
            String strSecFrac = null;

            /* ---------------------------------------------------------
             * Parse out hours
             * ---------------------------------------------------------
             */
            try
            {
                strHour = tokenizer.nextToken(":");
                if (strHour == null || strHour.length() != 2)
                {
                    throw new PassMarkException("Invalid input string: "
                            + strISO + " (Hour must be 2 digit)");
                }
                nHour = Integer.parseInt(strHour);
            }
            catch (NoSuchElementException e)
            {
                throw new PassMarkException("Invalid ISO String: " + strDate
                        + " Unable to get Hours");
            }
            catch (NumberFormatException e)
            {
                throw new PassMarkException("Invalid hours: " + strHour);
            }

            /* ---------------------------------------------------------
             * Skip delimiter between hours and minutes
             * ---------------------------------------------------------
             */
            if (!tokenizer.hasMoreTokens())
                throw new PassMarkException("Invalid ISO String: " + strDate + " Unable to get Minutes");
            // Consumes the ':' token between hours and minutes.
            tokenizer.nextToken(":");

            /* ---------------------------------------------------------
             * Parse out minutes
             * ---------------------------------------------------------
             */
            try
            {
                strMin = tokenizer.nextToken(":");
                if (strMin == null || strMin.length() != 2)
                {
                    throw new PassMarkException("Invalid input string: "
                            + strISO + " (Minute must exist if hour exists)");
                }
                nMin = Integer.parseInt(strMin);
            }
            catch (NoSuchElementException e)
            {
                throw new PassMarkException("Invalid ISO String: " + strDate
                        + " Unable to get Minutes");
            }
            catch (NumberFormatException e)
            {
                throw new PassMarkException("Invalid Minutes: " + strMin);
            }

            /* ---------------------------------------------------------
             * Search for seconds
             * ---------------------------------------------------------
             */
            if (!tokenizer.hasMoreTokens())
                return getTime(nYear, nMon, nDay, nHour, nMin, 0, nTimeZoneOffsetMin);

            /* ---------------------------------------------------------
             * Skip delimiter between minutes and seconds
             * ---------------------------------------------------------
             */
            tokenizer.nextToken(":");

            /* ---------------------------------------------------------
             * Get seconds
             * ---------------------------------------------------------
             */
            try
            {
                // Switching the delimiter to '.' makes the seconds token run to a decimal point or
                // the end, so 30.123 yields 30, while an extra field such as 30:45 yields a
                // five-character token that fails the length check.
                strSec = tokenizer.nextToken(".");
                if (strSec == null || strSec.length() != 2)
                {
                    throw new PassMarkException("Invalid input string: "
                            + strISO + " (Invalid seconds)");
                }
                nSec = Integer.parseInt(strSec);
            }
            catch (NoSuchElementException e)
            {
                throw new PassMarkException("Invalid input string: "
                        + strISO + " ISO date does not end properly");
            }
            catch (NumberFormatException e)
            {
                throw new PassMarkException("Invalid Seconds: " + strSec);
            }


            /* ---------------------------------------------------------
             * Get Second Fraction of seconds
             * ---------------------------------------------------------
             */
            if (!tokenizer.hasMoreTokens())
                return getTime(nYear, nMon, nDay, nHour, nMin, nSec, nTimeZoneOffsetMin);

            // Consumes the '.' token before the fractional digits.
            tokenizer.nextToken(".");

            try
            {
                // Reads the digits after the point with '.' still the delimiter; they must parse
                // as an int but the value is discarded, so 30.999 and 30.1 produce the same Date.
                strSecFrac = tokenizer.nextToken(); // absorb up next part
                Integer.parseInt(strSecFrac); // make sure it's a legal number;
                                              // the fraction itself is ignored
            }
            catch (NoSuchElementException e)
            {
                throw new PassMarkException("Invalid input string: "
                        + strISO + " ISO date does not end properly");
            }
            catch (NumberFormatException e)
            {
                throw new PassMarkException("Invalid Second Fraction: "
                        + strSecFrac);
            }

            return getTime(nYear, nMon, nDay, nHour, nMin, nSec, nTimeZoneOffsetMin);
        }
    }
    
    /**
     * Interprets the wall-clock fields in a fixed-offset zone built from the given minutes
     * converted to milliseconds, e.g. 18:15:30 at -300 minutes uses -18,000,000 ms and gives the
     * instant 23:15:30 UTC. The month is reduced by one because Calendar months start at zero.
     */
    private static Date getTime(int nYear, int nMon, int nDay,
            int nHour, int nMin, int nSec, int nTimeZoneOffsetMin) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(new SimpleTimeZone(nTimeZoneOffsetMin*60*1000, "ID"));
        c.set(nYear, nMon-1, nDay, nHour, nMin, nSec);
        return c.getTime();
    }

    
    /**
     * Date.getTimezoneOffset gives the minutes to add to local time to reach UTC for that date,
     * e.g. 300 in UTC-5 standard time. Adding them shifts the instant so the formatter, which
     * prints in the default zone, shows the UTC wall clock; local 18:15 becomes 23:15 followed by
     * the literal Z. fromISODate can read this output back, as main does.
     */
    public static String toUtcIsoDate(Date date) {
        
        if(date == null) {
            return null;
        }
        
        int offsetInMills = date.getTimezoneOffset()*60*1000;
        Date isoDate = new Date(date.getTime() + offsetInMills);
        String strISOTime = getDateISO1Format().format(isoDate);
        
        return strISOTime;
        
    }

    /**
     * Prints with the default zone's offset as -0500 and splices a colon before the last two
     * characters, giving the -05:00 form that fromISODate expects; e.g. 2006-08-23T18:15:30.5-0500
     * becomes 2006-08-23T18:15:30.5-05:00.
     */
    public static String toLocalIsoDate(Date date) {
        if(date == null) {
            return null;
        }
        
        
        String strISOTime = getDateISO2Format().format(date);
        strISOTime = strISOTime.substring(0, strISOTime.length() - 2)
            + ":" + strISOTime.substring(strISOTime.length() - 2);
        
        return strISOTime;
        
    }
    
    /**
     * Formats with this thread's yyyy-MM-dd'T'HH:mm:ssZ formatter, giving e.g.
     * 2006-08-23T18:15:30-0500; null gives null.
     */
    public static String toDate1FormatString(Date d) {
        if(d == null) {
            return null;
        }
        return getDate1Format().format(d);
    }
    
    public static String toSimpleDateString(Date d) {
        if(d == null) {
            return null;
        }
        return getDateOnlyFormat().format(d);
    }
    
    /**
     * Converts through the millisecond value and delegates to the Date overload, so both overloads
     * produce the same text for the same instant.
     */
    public static String toSimpleDateString(Timestamp t) {
        if(t == null) {
            return null;
        }
        Date d = new Date(t.getTime());
        return toSimpleDateString(d);
    }
    
    /**
     * Display date in yyyyMMdd format
     * @param d
     * @return
     */
    public static String toShortDateString(Date d) {
        if(d == null) {return null;}
        return getDate8Format().format(d);
    }
    
    /**
     * Display date in yyyyMMdd format
     * @param t
     * @return
     */
    public static String toShortDateString(Timestamp t) {
        if(t == null) {return null;}
        // Converts through the millisecond value and delegates to the Date overload.
        Date d = new Date(t.getTime());
        return toShortDateString(d);
    }
    
    public static Date getCurrentTime() {
        return new Date();
    }
    
    /**
     * Applies toGMTDate to the current instant.
     */
    public static Date getCurrentTimeAsGMT() {
        return toGMTDate(new Date());
    }
    
    /**
     * Moves the instant back by the default zone's raw offset plus the daylight saving offset in
     * effect now, not at the given date, so the returned Date's local wall clock reads the UTC
     * time. Example: in UTC+1 during daylight saving, localDelta is 3,600,000 + 3,600,000 ms, so a
     * Date reading 14:00 local becomes one reading 12:00 local.
     */
    public static Date toGMTDate(Date date){

        Date gmtDate = null;
        int timeZoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
        int dstOffset = Calendar.getInstance().get(Calendar.DST_OFFSET);
        int localDelta = timeZoneOffset + dstOffset;
        gmtDate = new Date(date.getTime() - localDelta);
        return gmtDate;
    }
    
    
    /**
     * Demonstration run: parses and reformats samples with the fixed patterns, then round-trips
     * the current time through toUtcIsoDate and fromISODate and prints two fixed ISO strings as
     * local and GMT text.
     */
    public static void main(String[] args) throws Exception {

        String dateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
        String dateString = "2006-11-15 09:12:56.123";
        String resultDateString = null;
        Date myDate = fromDateString(dateString, getDate4Format());
        resultDateString = toDateString(myDate, dateFormat);

        dateString = "2006-11-15 09:12:56";
        dateFormat = "yyyy-MM-dd HH:mm:ss";
        myDate = fromDateString(dateString, getDate5Format());
        resultDateString = toDateString(myDate, dateFormat);
        
        
        dateString = "2006-11-15 09:12";
        dateFormat = "yyyy-MM-dd HH:mm";
        myDate = fromDateString(dateString, getDate6Format());
        resultDateString = toDateString(myDate, dateFormat);
       
        dateString = "2006-11-15";
        dateFormat = "yyyy-MM-dd";
        myDate = fromDateString(dateString, getDate7Format());
        resultDateString = toDateString(myDate, dateFormat);
 
        Date date = new Date();
        String strISO = toLocalIsoDate(date);
        System.out.println("The converted ISO String with Local Timezone is : "
                           + strISO);

        strISO = toUtcIsoDate(date);
        System.out.println("The converted ISO String with UTC time is: " + strISO);
        date = fromISODate(strISO);
        System.out.println("The converted local date from ISO is: "
                           + date.toLocaleString());
        System.out.println("The converted GMT date from ISO is: "
                           + date.toGMTString());

        // At the -05:00 offset 18:15:30 is 23:15:30 UTC, so this sample and the following Z sample
        // print the same GMT time.
        strISO = "2006-08-23T18:15:30-05:00";
        System.out.println("Converting ISO String: " + strISO);
        date = fromISODate(strISO);
        System.out.println("The converted local date from ISO is: "
                           + date.toLocaleString());
        System.out.println("The converted GMT date from ISO is: "
                           + date.toGMTString());

        strISO = "2006-08-23T23:15:30Z";
        System.out.println("Converting ISO String: " + strISO);
        date = fromISODate(strISO);
        System.out.println("The converted local date from ISO is: "
                           + date.toLocaleString());
        System.out.println("The converted GMT date from ISO is: "
                           + date.toGMTString());
    }

    /**
     * Converts GMT format date to the local timezone.
     */
    public static Date convertToLocalTZ(Date gmtTime) {

        if(gmtTime == null)
        {
            return null;
        }
        
        // Adds the default zone's total offset for that instant, the reverse direction of
        // toGMTDate; e.g. in UTC-5 a Date reading 23:15 local becomes one reading 18:15 local.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        cal.setTime(gmtTime);
        cal.add(Calendar.MILLISECOND, tz
                .getOffset(cal.getTimeInMillis()));
        return cal.getTime();
    }
    
    /**
     * Get day of week 
     * 1 = Sunday........7 = Saturday
     * @param date
     * @return
     */
    public static int getDayOfWeek(Date date) {

        Calendar calendar = Calendar.getInstance();     // gets a calendar using the default time zone and locale.
        calendar.setTime(date);
        // The day is taken in the JVM default zone, so one instant can give different days on
        // machines with different zones; e.g. 02:00 UTC on a Monday reads Sunday in UTC-5.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek;

    }
    
    public static int getHourOfTheDay(Date date) {

        Calendar calendar = Calendar.getInstance();     // gets a calendar using the default time zone and locale.
        calendar.setTime(date);
        // HOUR_OF_DAY runs from 0 to 23 in the default zone; e.g. 23:15 UTC returns 18 in UTC-5.
        int hourOfTheDay = calendar.get(Calendar.HOUR_OF_DAY);
        return hourOfTheDay;

    }
    



}
