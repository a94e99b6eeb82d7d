package com.taldania.utils;

import com.taldania.config.PassMarkConfigException;
import com.rsa.csd.api.GroupName;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.UserKey;
import com.rsa.csd.utils.SHA1;
import com.rsa.csd.utils.SHA2;
import com.rsa.csd.utils.Site;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.rmi.server.UID;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.apache.commons.lang.ArrayUtils;

/**
 * Procedures used by PMPM production and are not tied to any object but object
 * independent and general. No REST stuff in here please
 *
 * <p>
 * <code>Utils</code>
 */
public class Utils {
    /**
     * Version of this class.
     */
    static final String VERSION = "7.3.0.6";

    /**
     * Prefix to be used for all logging.
     */
    static final String PREFIX = "Utils Logging: ";

    // Basic Strings
    public static final String BLANK_STRING = "";

    public static final String HYPHEN_STRING = "-";

    public static final String EXTN_STRING = "x";

    private final static String CHECKSUM_ATTR = "CRC32";

    /**
     * Matches only when '=', '&' or '%' is the last character, since matches() must cover the
     * whole string.
     */
    public static final Pattern ENCODE_CHECK_PATTERN = Pattern
            .compile(".*[=&%]");

    // Cache this value for the JVM
    private static final String nl = System.getProperty("line.separator");

    public static final String UTF8 = "UTF-8";

    public static final String DEFAULT_LOCALE = "en_us";

    /**
     * Used as the chunk size for the copy loops in the write methods.
     */
    public static final int BUFFER_SIZE = 1028;

    private static int DROP_PHONE_DIGITS = 4;

    public static final String DOT = ".";

    public static final String XML_EXT = "xml";

    public static final String RESOURCE_EXT = "res";

    public static final String LOCALE_SEPERATOR = "_";

    public final static int FILE_BUFFER_SIZE = 32768;

    private static final String OOB_PHONE_DELIMITER = "\\|";

    /**
     * Utility method to read a file into a string.
     *
     * @param fileName
     *            to read
     * @return contents of the file
     * @exception Exception
     *                if the file name is empty or the file can't be read
     */
    public static String readFileIntoString(String fileName) throws Exception {

        if (isNull(fileName)) {
            throw new PassMarkException("failed to read file as filename is null");
        }
        StringBuffer buffer = new StringBuffer();
        Reader in = null;
        try {
            FileInputStream fis = new FileInputStream(fileName);
            // Create a stream reader
            InputStreamReader isr = new InputStreamReader(fis, UTF8);
            // The reader is closed in the finally block on either path, which releases the file.
            in = new BufferedReader(isr);
            int ch;
            // Reads one char at a time; BufferedReader keeps this from being one system call per
            // char.
            while ((ch = in.read()) > -1) {
                buffer.append((char) ch);
            }
            return buffer.toString();
        } catch (Exception e) {
            String msg = "Failed to read file: " + fileName + " into String because: "
                    + e.getMessage();
            throw new PassMarkConfigException(msg);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Get the class name from a qualified class name.
     *
     * @param name
     *            of the class
     * @return class name without package
     */
    public static String getClassName(String name) {
        String className = name;
        if (name == null) {
            return className;
        }
        int idx = className.lastIndexOf('.');
        if (idx != -1) {
            className = className.substring(idx + 1);
        }
        return className;
    }

    /**
     * Wrap a string in a reader.
     *
     * @param stringValue
     *            to read from
     * @return reader over the string
     */
    public static Reader stringToReader(String stringValue) throws Exception {
        StringReader sr = null;
        sr = new StringReader(stringValue);
        return sr;
    }

    /**
     * Utility method to write a file name (including the directory) from a
     * input stream.
     *
     * @param fileName
     *            to write
     * @param inputStream
     *            to write
     * @exception Exception
     *                if the file name is empty or writing fails
     */
    public static void writeInputStreamIntoFile(String fileName,
                                                InputStream inputStream) throws Exception {

        if (isNull(fileName)) {
            throw new PassMarkException(
                    "failed to write to file since filename is null");
        }
        File file = new File(fileName);
        if (file == null) {
            throw new PassMarkException(
                    "failed to write to file since file is null");
        }
        BufferedOutputStream outputStream = new BufferedOutputStream(
                new FileOutputStream(file));
        inputStream = new BufferedInputStream(inputStream);
        try {
            // Max buffer we're going to write in
            byte[] buffer = new byte[BUFFER_SIZE];
            int readCount = 0;
            // read may return fewer bytes than the buffer at any point, not only at the end, so
            // the partial-write branch is what keeps the output from carrying stale buffer bytes.
            while ((readCount = inputStream.read(buffer)) != -1) {
                if (readCount < BUFFER_SIZE) {
                    // Last chunk of data which is less than buffer size.
                    // mostly there will not be a good fit, just try from 0 to
                    // readCount
                    outputStream.write(buffer, 0, readCount);
                }
                // Full BUFFER_SIZE
                else {
                    outputStream.write(buffer);
                }
            }
        } finally {
            // Only the output stream is closed; the caller keeps ownership of the input stream it
            // passed in.
            outputStream.close();
        }
    }

    /**
     * Utility method to write a file name (including the directory) from a
     * input string.
     *
     * @param fileName
     *            to write
     * @param input
     *            to write
     * @exception Exception
     *                if the file name or input is empty or writing fails
     */
    public static void writeStringIntoFile(String fileName, String input)
            throws Exception {
        if (isNull(fileName)) {
            throw new PassMarkException(
                    "failed to write to file since filename is null");
        }

        if (isNull(input)) {
            throw new PassMarkException(
                    "failed to write to file since input is null");
        }
        File file = new File(fileName);
        if (file == null) {
            throw new PassMarkException(
                    "failed to write to file since file is null");
        }
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(
                file), UTF8);
        Reader reader = new StringReader(input);
        try {
            // Max buffer we're going to write in
            char[] buffer = new char[BUFFER_SIZE];
            int readCount = 0;
            // Writing only readCount chars keeps stale chars from an earlier, fuller read out of
            // the file.
            while ((readCount = reader.read(buffer)) != -1) {
                if (readCount < BUFFER_SIZE) {
                    // Last chunk of data which is less than buffer size.
                    // mostly there will not be a good fit, just try from 0 to
                    // readCount
                    out.write(buffer, 0, readCount);
                }
                // Full BUFFER_SIZE
                else {
                    out.write(buffer);
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * Write binary data into file.
     *
     * @param fileName
     *            of output file
     * @param input
     *            byte array of data to write
     * @exception Exception
     *                if the file name or input is empty or writing fails
     */
    public static void writeBinaryIntoFile(String fileName, byte[] input)
            throws Exception {
        if (isNull(fileName)) {
            throw new PassMarkException(
                    "failed to write to file since filename is null");
        }
        // An empty array is refused as well, so this cannot be used to create an empty file.
        if (null == input || input.length == 0) {
            throw new PassMarkException(
                    "failed to write to file since input is null");
        }
        FileOutputStream fileOutput = new FileOutputStream(fileName);
        if (fileOutput == null) {
            throw new PassMarkException(
                    "failed to write to file since file is null");
        }

        DataOutputStream dataOut = new DataOutputStream(fileOutput);
        // The stream is closed once written, which also releases the file handle.
        try {
            dataOut.write(input);
        } finally {
            dataOut.close();
        }
    }

    /**
     * Copy all subdirectories and files.
     *
     * @param sourcePath
     *            String
     * @param destinationPath
     *            String
     * @param dirsToIgnore
     *            List
     * @param copyFiles
     *            boolean
     * @throws PassMarkException
     *             if copying a file fails
     * @throws IOException
     *             if the source directory does not exist or a channel can't be
     *             closed
     */
    public static void copySubDirectories(String sourcePath,
                                          String destinationPath, List dirsToIgnore, boolean copyFiles)
            throws PassMarkException, IOException {
        File srcDirectory = new File(sourcePath);
        if (!srcDirectory.exists()) {
            throw new IOException("srcDirectory does not exist: "
                    + srcDirectory);
        }
        if (copyFiles) {
            // Only files ending in ".xml" are copied at each level; other files are left behind.
            File[] filesList = srcDirectory.listFiles(new ExtFilter(XML_EXT));
            if (filesList != null) {
                String inputFilename = null;
                String outputFilename = null;
                for (int i = 0; i < filesList.length; i++) {
                    FileChannel in = null;
                    FileChannel out = null;
                    try {
                        File inputFile = filesList[i];
                        if (inputFile == null) {
                            continue;
                        }
                        inputFilename = inputFile.getAbsolutePath();
                        outputFilename = destinationPath + File.separator
                                + inputFile.getName();
                        FileInputStream inStream = new FileInputStream(
                                inputFilename);
                        in = inStream.getChannel();
                        FileOutputStream outStream = new FileOutputStream(
                                outputFilename);
                        out = outStream.getChannel();
                        // A single transferTo call is assumed to move the whole file.
                        in.transferTo(0, in.size(), out);
                    } catch (Exception e) {
                        throw new PassMarkException(e);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            }
        }
        // get subdirectories
        File[] subdirecoties = srcDirectory.listFiles(new DirFilter(
                dirsToIgnore));
        if (subdirecoties != null) {
            for (int i = 0; i < subdirecoties.length; i++) {
                File subdirectory = subdirecoties[i];
                File destDirectory = new File(destinationPath + File.separator
                        + subdirectory.getName());
                if (!destDirectory.exists()) {
                    destDirectory.mkdirs();
                }
                // Recursion follows the directory tree and stops where there are no subdirectories
                // left.
                copySubDirectories(subdirectory.getAbsolutePath(),
                        destDirectory.getAbsolutePath(), dirsToIgnore, true);
            }
        }
    }

    /**
     * Filename filter for the files with naming convention.
     */
    public static class ExtFilter implements FilenameFilter {
        private String extension = null;

        public ExtFilter() {
            this.extension = null;
        }

        /**
         * Constructor.
         *
         * @param extension
         *            a file extension
         */
        public ExtFilter(String extension) {
            // A blank extension leaves the field null, which makes the filter accept every name.
            if (isNotNull(extension)) {
                this.extension = DOT + extension;
            }
        }

        /**
         * Accept only names with the extension, or all names if no extension
         * is set.
         *
         * @return accept names with the file extension
         * @param file
         *            directory with file names
         * @param name
         *            filename to accept
         */

        @Override
        public boolean accept(File file, String name) {
            if (extension == null) {
                return true;
            }
            boolean accept = false;
            if (name.endsWith(extension)) {
                accept = true;
            }
            return accept;
        }
    }

    /**
     * Filename filter for the files with naming convention.
     */
    public static class StartFilter implements FilenameFilter {
        private String start = null;

        public StartFilter() {
            this.start = null;
        }

        /**
         * Constructor.
         *
         * @param start
         *            the starting name of the file
         */
        public StartFilter(String start) {
            if (isNotNull(start)) {
                this.start = start;
            }
        }

        /**
         * Accept all file names starting with the substring. *
         *
         * @return accept names with the file starting with the substring
         * @param file
         *            directory with file names
         * @param name
         *            filename to accept
         */
        @Override
        public boolean accept(File file, String name) {
            if (start == null) {
                return true;
            }
            boolean accept = false;
            if (name.startsWith(start)) {
                accept = true;
            }
            return accept;
        }
    }

    /**
     * Filename filter for the files with no naming convention.
     */
    public static class ReverseExtFilter implements FilenameFilter {
        private String extension = null;

        /**
         * Constructor.
         *
         * @param extension
         *            a file extension
         */
        public ReverseExtFilter(String extension) {
            if (isNotNull(extension)) {
                this.extension = DOT + extension;
            }
        }

        /**
         * Accept only files NOT having the file extension; directories are
         * rejected.
         *
         * @return accept files without the file extension
         * @param file
         *            directory with file names
         * @param name
         *            filename to accept
         */
        @Override
        public boolean accept(File file, String name) {
            if (extension == null) {
                return true;
            }
            // The File built from the directory and name lets directories be rejected even when
            // they lack the extension.
            File subdir = new File(file.getAbsoluteFile() + File.separator
                    + name);
            boolean accept = true;
            if (name.endsWith(extension) || subdir.isDirectory()) {
                accept = false;
            }
            return accept;
        }
    }

    /**
     * Filename filter for directories.
     */
    public static class DirFilter implements FilenameFilter {
        List dirsToIgnore;

        /**
         * Constructor.
         *
         * @param dirsToIgnore
         *            List
         */
        public DirFilter(List dirsToIgnore) {
            this.dirsToIgnore = dirsToIgnore;
        }

        /**
         * Accept all directories except those in the ignore list.
         *
         * @return accept directory names not ignored
         * @param file
         *            directory with file names
         * @param name
         *            filename to accept
         */
        @Override
        public boolean accept(File file, String name) {
            boolean accept = false;
            File subdir = new File(file.getAbsoluteFile() + File.separator
                    + name);
            // Ignored names are compared against the bare directory name, not its path.
            if ((subdir.isDirectory() && dirsToIgnore == null)
                    || (subdir.isDirectory() && dirsToIgnore != null && !dirsToIgnore
                    .contains(subdir.getName()))) {
                accept = true;
            }
            return accept;
        }
    }

    /**
     * Generate an UID.
     *
     * @return byte-reversed rmi UID
     */
    public static String genID() {
        // The UID text's bytes are reversed using the platform default charset; for ASCII UID text
        // this is a plain character reversal.
        return resverseByteFromString(new UID().toString());
    }

    /**
     * Generate a transaction ID.
     *
     * @return String
     */
    public static String genTrxID() {
        String trxId = null;
        int siteID = Site.getSiteID();
        // Site ID 0 gives an ID with no site prefix; otherwise "<siteID>_" leads before reversal,
        // so after reversal the site number ends up reversed at the tail before "_TRX".
        if (siteID == 0) {
            trxId = new UID().toString();
        } else {
            trxId = siteID + "_" + new UID().toString();
        }
        return resverseByteFromString(trxId) + "_TRX";
    }

    private static String resverseByteFromString(String trxId) {
        byte[] byteArr = trxId.getBytes();
        ArrayUtils.reverse(byteArr);
        String reverseTrxId = new String(byteArr);
        return reverseTrxId;
    }

    /**
     * Non-null api for the strings.
     *
     * @param s
     *            String
     * @return true if the string is null or empty
     */
    public static final boolean isNull(String s) {
        return ((s == null) || (s.length() == 0));
    }

    /**
     * Test strings for equality but can handle nulls at either end.
     *
     * @param s1
     *            String null ok
     * @param s2
     *            String null ok
     * @return true if are equal or both null, false if one is null, equal if
     *         not null
     */
    public static final boolean isEqual(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        } else if (s1 == null || s2 == null) {
            return false;
        } else {
            return s1.equals(s2);
        }
    }

    /**
     * Simple helper methods for checking nulls.
     *
     * @param s
     *            String
     * @return true if input is not null and not all blanks
     */
    public static final boolean isNotNull(String s) {
        // Unlike isNull, this trims first, so " " counts as null here but not for isNull.
        return s != null && s.trim().length() > 0;
    }

    /**
     * Check to see if all values are null, don't forget to takenote of blank
     * ones too.
     *
     * @param nameValuePairString
     *            String
     * @return boolean
     */
    public static boolean isNullNameValuePairs(String nameValuePairString) {
        if (Utils.isNull(nameValuePairString)) {
            return true;
        }

        Map pairs = null;
        try {
            pairs = Utils.decode(nameValuePairString);
        } catch (Exception e) {
            // A string that fails to decode is treated as having no values at all.
            return true;
        }
        if (pairs == null || pairs.isEmpty()) {
            return true;
        }

        Collection pairsValueList = pairs.values();
        Iterator iterator = pairsValueList.iterator();
        while (iterator != null && iterator.hasNext()) {
            String value = (String) iterator.next();
            // Returns false as soon as one value holds a non-blank character; values of only
            // spaces count as null.
            if (Utils.isNotNull(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Procedure that wraps single quotes around a given string.
     *
     * @param s
     *            String
     * @return Single quoted string
     */
    public static String singleQuote(String s) {
        StringBuffer buf = new StringBuffer(s.length() + 2);
        buf.append('\'');
        buf.append(s);
        buf.append('\'');
        return buf.toString();
    }

    /**
     * Parse a locale string into a locale object.
     *
     * @param localeString
     *            as in en_us or de_DE
     * @return the locale or null if the string is null
     */
    public static Locale parseLocaleString(String localeString) {
        if (localeString == null) {
            return null;
        }
        Locale locale = null;
        // Split up the locale (parts, country and variant);
        String[] parts = localeString.split(Utils.LOCALE_SEPERATOR, -1);
        if (parts.length == 1) {
            locale = new Locale(parts[0]);
        } else if (parts.length == 2) {
            locale = new Locale(parts[0], parts[1]);
        } else {
            // Parts after the third are ignored, e.g. "a_b_c_d" keeps only a, b, c.
            locale = new Locale(parts[0], parts[1], parts[2]);
        }
        return locale;
    }

    /**
     * Get the current universal time (UTC) by removing the default time zone
     * offset from the local time.
     *
     * @return milliseconds of the UTC time
     */
    public static long getCurrentUniversalTime() {
        long localTime = System.currentTimeMillis();
        // Subtracts the default zone's offset, including daylight saving, from the epoch millis;
        // currentTimeMillis is already zone-independent, so the result differs from it by that
        // offset.
        return localTime - TimeZone.getDefault().getOffset(localTime);
    }

    /**
     * Encode options for the name value pair support.
     */
    public static abstract class EncodeScheme {
        public static final EncodeScheme NO_ENCODE = new EncodeScheme() {
            @Override
            public String encode(String value) {
                return value;
            }

            @Override
            public String decode(String value) {
                return value;
            }
        };

        public static final EncodeScheme URL_ENCODE = new EncodeScheme() {
            @Override
            public String encode(String value) {
                return URLEncoder.encode(value);
            }

            @Override
            public String decode(String value) {
                return URLDecoder.decode(value);
            }
        };

        public static final EncodeScheme COMPACT_ENCODE = new EncodeScheme() {
            private static final String ENCODE_PERCENT = "%25";

            private static final String ENCODE_EQUALS = "%3D";

            private static final String ENCODE_AMPER = "%26";

            private static final String ENCODE_PLUS = "%2B";

            private static final char ENCODE_SPACE = '+';

            @Override
            public String encode(String value) {
                int len = value.length();
                // Sized for the worst case where every char becomes a three-char escape.
                StringBuffer buf = new StringBuffer(len * 3);
                for (int i = 0; i < len; i++) {
                    char currChar = value.charAt(i);
                    switch (currChar) {
                        // Spaces become '+', so '+' itself must be escaped below to stay
                        // distinguishable on decode.
                        case ' ': {
                            buf.append(ENCODE_SPACE);
                            break;
                        }
                        case '=': {
                            buf.append(ENCODE_EQUALS);
                            break;
                        }
                        case '&': {
                            buf.append(ENCODE_AMPER);
                            break;
                        }
                        case '+': {
                            buf.append(ENCODE_PLUS);
                            break;
                        }
                        // '%' must be escaped as well, otherwise decode would read it as the start
                        // of an escape.
                        case '%': {
                            buf.append(ENCODE_PERCENT);
                            break;
                        }
                        default: {
                            buf.append(currChar);
                            break;
                        }
                    }
                }
                return buf.toString();
            }

            @Override
            public String decode(String encodedValue) {
                // '+' is turned into a space before the '%' escapes are scanned, so an escaped
                // "%2B" still decodes to a literal '+'.
                String value = encodedValue.replace('+', ' ');
                int len = value.length();

                int start = 0;
                StringBuffer buf = new StringBuffer(len);
                while (start < len) {
                    int next = value.indexOf('%', start);
                    if (next != -1) {
                        buf.append(value.substring(start, next));
                        // This read happens before the length check below, so a '%' in the last
                        // position throws StringIndexOutOfBoundsException rather than the "Badly
                        // encoded string" message.
                        char nextChar = value.charAt(next + 1);
                        // Requires two characters after the '%'; for "a%2" (length 3, '%' at 1) 1
                        // < 1 fails and the string is rejected.
                        if (next < len - 2) {
                            char nextNextChar = value.charAt(next + 2);
                            char decodedChar = 0;
                            if (nextChar == '2' && nextNextChar == '6') {
                                decodedChar = '&';
                            } else if (nextChar == '2' && nextNextChar == '5') {
                                decodedChar = '%';
                            } else if (nextChar == '2' && nextNextChar == 'B') {
                                decodedChar = '+';
                            } else if (nextChar == '3' && nextNextChar == 'D') {
                                decodedChar = '=';
                            }
                            // The four fixed escapes are matched only with uppercase hex; any
                            // other pair, including lowercase "3d", falls through to parseInt,
                            // which reads it as hex.
                            if (decodedChar == 0) {
                                // Then it has to be some other oddball char
                                // need to use the parseInt
                                String hexString = value.substring(next + 1,
                                        next + 3);
                                int asciiVal = 0;
                                try {
                                    asciiVal = Integer.parseInt(hexString, 16);
                                    // Only two hex digits are read, so an escape covers a single
                                    // char in 0..255; multi-byte sequences are not rejoined.
                                    decodedChar = (char) asciiVal;
                                } catch (Exception e) {
                                    throw new RuntimeException(
                                            "Badly encoded string '"
                                                    + encodedValue
                                                    + "' at char position "
                                                    + next);
                                }
                            }
                            buf.append(decodedChar);
                            // Skips the '%' and its two hex digits, e.g. "a%3Db" continues at 'b'
                            // after emitting '='.
                            start = next + 3;
                        } else {
                            throw new RuntimeException("Badly encoded string '"
                                    + encodedValue + "' at char position "
                                    + next);
                        }
                    } else {
                        buf.append(value.substring(start));
                        break;
                    }
                }
                String returnString = buf.toString();
                return returnString;
            }
        };

        public abstract String encode(String value);

        public abstract String decode(String value);

        /**
         * Private constructor so can't create enum values outside the class.
         */
        private EncodeScheme() {
        }
    }

    /**
     * Test to see if the string is encoded or not.
     *
     * @param string
     *            to test
     * @return true if is decodeable by the encoding scheme
     */
    public static boolean isEncoded(String string) {
        try {
            Map decoded = Utils.decode(string);
            // decode returns an empty map for null or empty input, so a string with no '=' counts
            // as not encoded, and a decode exception also yields false.
            return Utils.isNotNull(string) && !decoded.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Test to see if the string is encoded or not.
     *
     * @param string
     *            to test
     * @param decoder
     *            for decode
     * @return true if is decodable by the encoding scheme
     */
    public static boolean isEncoded(String string, EncodeScheme decoder) {
        try {
            Map decoded = Utils.decode(string, decoder);
            return Utils.isNotNull(string) && !decoded.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parse a string of name value pairs into a map of the paired off values.
     * Split around the = sign and the & sign. Use compact decoding
     *
     * @param string
     *            to parse
     * @return the map of att=value pairs for the QoL
     * @exception Exception
     *                if fail to decode
     */
    public static Map<String, String> decode(String string) throws Exception {
        return decode(string, EncodeScheme.COMPACT_ENCODE);
    }

    /**
     * Parse a string of name value pairs into a map of the paired off values.
     * Split around the = sign and the & sign. Use compact decoding if
     * requested, otherwise no decoding.
     *
     * @param string
     *            to parse
     * @param decodeValues
     *            if the compact decoding is on
     * @return the map of att=value pairs for the QoL
     * @exception Exception
     *                if fail to decode
     */
    public static Map decode(String string, boolean decodeValues)
            throws Exception {
        return decode(string, decodeValues ? EncodeScheme.COMPACT_ENCODE
                : EncodeScheme.NO_ENCODE);
    }

    /**
     * Parse a string of name value pairs into a map of the paired off values.
     * Split around the = sign and the & sign. Use the given decoder.
     *
     * @param string
     *            to parse
     * @param decoder
     *            type of decoder to attempt
     * @return the map of name values for the QoL
     * @exception Exception
     *                if fail to decode
     */
    public static Map<String, String> decode(String string, EncodeScheme decoder)
            throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (isNull(string)) {
            return map;
        }

        int curr = 0;
        int len = string.length();
        while (curr < len) {
            // Pairs are scanned left to right; text after the last '=' without one of its own is
            // dropped, and an empty value such as "a=&b=1" yields "a" -> "".
            int eqIdx = string.indexOf('=', curr);
            if (eqIdx == -1) {
                break;
            }

            String name = string.substring(curr, eqIdx);
            curr = eqIdx + 1;

            // The value runs to the next '&' or to the end; this is why encode must escape '&' and
            // '=' inside names and values.
            int andIdx = string.indexOf('&', curr);
            if (andIdx == -1) {
                andIdx = len;
            }
            String value = string.substring(curr, andIdx);
            // curr may go one past len here; the loop condition then ends the scan.
            curr = andIdx + 1;
            name = decoder.decode(name);
            value = decoder.decode(value);
            // A repeated name keeps only its last value.
            map.put(name, value);
        }
        return map;
    }

    /**
     * Wrapper method to decode using just the defaults.
     *
     * @param string
     *            to be decoded
     * @return Map
     * @throws Exception
     *             if fail to decode
     */
    public static Map decodeWithChecksum(String string) throws Exception {
        return decodeWithChecksum(string, true);
    }

    /**
     * Wrapper method to decode using just the defaults and toggle the encoding.
     *
     * @param string
     *            to be decoded
     * @param decodeValues
     *            if the compact decoding is on
     * @return map of strings to the object
     * @exception Exception
     *                if fail to decode
     */
    public static Map decodeWithChecksum(String string, boolean decodeValues)
            throws Exception {
        // The checksum pair is taken after the last '&', so a checksum is only found when it is
        // the final pair, as encodeWithChecksum appends it; a string without any '&' is rejected
        // before any decoding.
        int lastDelimIndex = string.lastIndexOf('&');
        if (lastDelimIndex == -1) {
            throw new Exception("corrupt token");
        }
        String checkSumPair = string.substring(lastDelimIndex + 1);
        String[] nvValues = checkSumPair.split("=");
        if (nvValues.length != 2) {
            throw new Exception("corrupt token - no checksum");
        }
        if (!nvValues[0].equals(CHECKSUM_ATTR)) {
            throw new Exception("corrupt token - no checksum");
        }
        long tokenChecksum = 0;
        tokenChecksum = Long.parseLong(nvValues[1]);
        // now we have the checksum we can calc what it should be
        String values = string.substring(0, lastDelimIndex);
        // getBytes() uses the platform default charset on both the encode and decode side, so a
        // token only verifies when both JVMs use the same default for non-ASCII text.
        byte[] checkBytes = values.getBytes();
        CRC32 crc = new CRC32();
        crc.update(checkBytes);
        long crcValue = crc.getValue();

        if (tokenChecksum != crcValue) {
            throw new Exception("corrupt token - checksum is wrong");
        }
        // Decoding happens only after the checksum matches, so a tampered or truncated string
        // never reaches the map.
        return decode(values, decodeValues);
    }

    /**
     * Method to return the simple string version of the map encoded with
     * compact encoding.
     * <p/>
     * Produce a string of name value pairs into a string. Concatenate on each
     * of the entries in the map. Split around the = sign and the & sign.
     *
     * @param map
     *            containing the values
     * @return the string representation of the map
     */
    public static String encode(Map map) {
        return encode(map, EncodeScheme.COMPACT_ENCODE);
    }

    /**
     * Method to return the simple string version of the map
     * <p/>
     * Produce a string of name value pairs into a string. Concatenate on each
     * of the entries in the map. Split around the = sign and the & sign.
     *
     * @param map
     *            containing the values
     * @param encodeValues
     *            if the encoder should be used
     * @return the string representation of the map
     */
    public static String encode(Map map, boolean encodeValues) {
        return encode(map, encodeValues ? EncodeScheme.COMPACT_ENCODE
                : EncodeScheme.NO_ENCODE);
    }

    /**
     * Method to return the simple string version of the map.
     * <p/>
     * Produce a string of name value pairs into a string. Concatenate on each
     * of the entries in the map. Split around the = sign and the & sign.
     *
     * @param map
     *            containing the values
     * @param encoder
     *            A coding scheme that performs the encoding
     * @return the string representation of the map or null if the map is null
     */
    public static String encode(Map map, EncodeScheme encoder) {
        if (map == null) {
            return null;
        }
        boolean isFirst = true;

        StringBuffer buf = new StringBuffer(128);
        // Order follows the map's own iteration order, so a HashMap gives no fixed pair order and
        // two equal maps may produce different strings and checksums.
        for (Iterator nameIter = map.keySet().iterator(); nameIter.hasNext();) {

            if (!isFirst) {
                buf.append('&');
            } else {
                isFirst = false;
            }

            String name = (String) nameIter.next();
            String value = (String) map.get(name);
            // A null or blank name still gets a '&' separator but no pair, which can leave "&&" or
            // a trailing '&' that decode skips.
            if (isNotNull(name)) {
                // Only encode if no null
                buf.append(encoder.encode(name));
                buf.append('=');
                // Only encode if no null
                if (isNotNull(value)) {
                    buf.append(encoder.encode(value));
                }

            }
        }

        return buf.toString();
    }

    /**
     * Wrapper for adding in of a checksum into the string of name value pairs.
     *
     * @param map
     *            map of name value pairs
     * @return encoded string of pairs with a checksum at the end
     */
    public static String encodeWithChecksum(Map map) {
        return encodeWithChecksum(map, true);
    }

    /**
     * Wrapper for adding in of a checksum into the string of name value pairs.
     *
     * @param map
     *            map of name value pairs
     * @param encodeValues
     *            true if the compact encoding is on
     * @return encoded string of pairs with a checksum at the end
     */
    public static String encodeWithChecksum(Map map, boolean encodeValues) {
        // First encode
        String temp = encode(map, encodeValues);
        // The checksum covers the already encoded text, so the decoder can verify it before
        // undoing any encoding.
        byte[] checkBytes = temp.getBytes();
        // Now apply a crc over the whole encoded string
        CRC32 checksum = new CRC32();
        checksum.update(checkBytes);
        long sum = checksum.getValue();
        // Now have the crc to produce the final string
        StringBuffer buf = new StringBuffer(128);
        buf.append(temp);
        buf.append('&');
        buf.append(CHECKSUM_ATTR);
        buf.append('=');
        // CRC32.getValue() is unsigned and lies in 0..4294967295, which Long.parseLong reads back
        // without loss.
        buf.append(Long.toString(sum));
        return buf.toString();
    }

    /**
     * Dump the beans attributes Solely used for logging purposes.
     *
     * @param obj
     *            bean object
     * @return string with the attributes representing the values Only retrieved
     *         the ones which have a get or a is which is not associated with
     *         any other argument
     * @throws Exception
     *             if a getter can't be invoked
     */
    public static String dumpBeanValues(Object obj) throws Exception {
        Class cls = obj.getClass();
        StringBuffer out = new StringBuffer(128);
        Object[] paramsObj = new Object[0];
        Method[] methods = cls.getMethods();
        Arrays.sort(methods, new MethodNameComparator());
        out.append(nl);// Force new line
        for (int i = 0; i < methods.length; i++) {
            // Any public method starting with "is" or "get" is called, including getClass, and
            // ones whose names merely begin with those letters, such as "issue".
            if (methods[i].getName().startsWith("is")
                    || methods[i].getName().startsWith("get")) {
                out.append(methods[i].getName() + " = ");
                try {
                    // Calling with no arguments makes methods that need arguments throw
                    // IllegalArgumentException, which is logged as text instead of aborting the
                    // dump.
                    Object returnValue = methods[i].invoke(obj, paramsObj);
                    if (returnValue != null) {
                        out.append(returnValue.toString());
                    } else {
                        out.append("--Method returned null--");
                    }
                } catch (IllegalArgumentException iae) {
                    out.append("--Method requires args, no values returned--");
                } catch (NullPointerException npe) {
                    out.append("--Method returned null pointer--");
                }
                out.append(nl);
            }
        }
        return new String(out);
    }

    public static final class MethodNameComparator implements Comparator {
        @Override
        public int compare(Object m1, Object m2) {
            Method first = (Method) m1;
            Method second = (Method) m2;
            return first.getName().compareTo(second.getName());
        }
    }

    /**
     * Create an instance by class name.
     *
     * @param className
     *            to create
     * @return instance of the object
     * @exception Exception
     *                if the class can't be found or instantiated
     */
    public static Object createInstance(String className) throws Exception {
        Class clazz = Class.forName(className);
        return clazz.newInstance();
    }

    /**
     * Mask the email address.
     *
     * @param email
     *            String
     * @return maskedValue
     */
    public static String maskEmailAddr(String email) {
        String maskedUserName = "";
        String userString = "";
        String domainString = "";
        // With masking off the address is returned as given, including null.
        if (!AuditLogger.isIdMasking()) {
            return email;
        }
        if (!isNull(email)) {
            int sepIndex = email.indexOf("@");
            if (sepIndex > -1) {
                userString = email.substring(0, sepIndex);
                if (email.length() > sepIndex + 1) {
                    domainString = email.substring(sepIndex + 1, email.length());
                }
            } else {
                userString = email;
            }
            // Only the part before the first '@' is hashed; the domain stays readable, and an
            // address without '@' ends up as "<hash>@".
            maskedUserName = SHA2.SHA2Encoded(userString, 1, 0);
            return maskedUserName + "@" + domainString;
        }
        return "";
    }

    /**
     * Mask the phone number by dropping its last digits.
     *
     * @param phone
     *            String
     * @return maskedValue
     */
    public static String maskPhoneNumber(String phone) {
        if (!AuditLogger.isIdMasking()) {
            return phone;
        }
        if (!isNull(phone)) {
            // A number of four digits or fewer masks to an empty string, e.g. "1234" -> "" and
            // "5551234" -> "555".
            if (phone.length() > DROP_PHONE_DIGITS) {
                return phone.substring(0, phone.length() - DROP_PHONE_DIGITS);
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Mask the user name.
     *
     * @param userName
     *            String
     * @return maskedValue
     */
    public static String maskUserId(String userName) {
        String maskedUserName = null;
        // A null or empty name is hashed as this fixed text, so all such users share one masked
        // value.
        String user = "USERID_UNDEFINED";
        if (!isNull(userName)) {
            user = userName;
        }
        if (AuditLogger.isIdMasking()) {
            // When only the SHA2 list flag is set, none of the branches matches and null is
            // returned.
            if (!AuditLogger.isListIdSHA2Masking()
                    && !AuditLogger.isListIdMasking()) {
                maskedUserName = SHA2.SHA2Encoded(user, 1, 0);
                // If only the SHA1 masking property is true
            } else if (AuditLogger.isListIdMasking()
                    && !AuditLogger.isListIdSHA2Masking()) {
                maskedUserName = SHA1.SHA1Encoded(user, 1, 0);
                // If both the properties for SHA1 and SHA2 are true
            } else if (AuditLogger.isListIdSHA2Masking()
                    && AuditLogger.isListIdMasking()) {
                maskedUserName = SHA2.SHA2Encoded(user, 1, 0);
            }
        } else {
            maskedUserName = user;
        }
        return maskedUserName;
    }

    /**
     * Check whether a key is present in groups
     *
     * @param groups
     *            List
     * @param key
     *            String
     * @return boolean
     */
    public static boolean isKeyPresentInList(List groups, String key) {
        if (groups != null && !isNull(key)) {
            Iterator iterator = groups.iterator();
            while (iterator != null && iterator.hasNext()) {
                String value = (String) iterator.next();
                boolean isEqual = key.equals(value);
                if (isEqual) {
                    return isEqual;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Check for a difference in values, and cludge the null check for strings.
     *
     * @param string1
     *            to check
     * @param string2
     *            to check against string1
     * @return true if string1 and string2 are different
     */
    public static boolean isChanged(String string1, String string2) {
        if (string1 == null) {
            return string2 != null;
        }
        return !string1.equals(string2);
    }

    /**
     * Make a string non null.
     *
     * @param value
     *            possible null string
     * @return empty string if null else the string
     */
    public static String safeString(String value) {
        return (value != null) ? value : BLANK_STRING;
    }

    /**
     * Method to return the version of this class.
     *
     * @return a string representing the version
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Join all the elements of a collection into a big string with a
     * delimiter.
     *
     * @param s
     *            collection of components.
     * @param delimiter
     *            to separate components with
     * @return recreated string
     */
    public static String join(Collection s, String delimiter) {
        StringBuffer buffer = new StringBuffer();
        Iterator iter = s.iterator();
        while (iter.hasNext()) {
            buffer.append(iter.next());
            if (iter.hasNext()) {
                buffer.append(delimiter);
            }
        }
        return buffer.toString();
    }

    /**
     * Check to see if the String passed in is really a number.
     *
     * @param testValue
     *            String to test
     * @return Boolean true if valid number
     */
    public static boolean isNumber(String testValue) {
        String validNumberChars = "0123456789";
        boolean isNumber = true;
        char character;
        // The loop stops at the first non-digit; an empty string returns true and a null argument
        // throws.
        for (int i = 0; i < testValue.length() && isNumber; i++) {
            character = testValue.charAt(i);
            if (validNumberChars.indexOf(character) == -1) {
                isNumber = false;
            } else {
                isNumber = true;
            }
        }
        return isNumber;
    }

    /**
     * Null and empty safe.
     *
     * @param collection
     *            const collection to test
     * @return true if collection is null or has no elements
     */
    public static boolean isEmpty(Collection collection) {
        return (collection == null || collection.size() == 0);
    }

    /**
     * Mask the userId.
     *
     * @param userString
     *            a string
     * @return the hashed value
     */
    public static String hashUserName(String userString) {
        String maskedUserName = "";
        maskedUserName = SHA2.SHA2Encoded(userString, 1, 0);
        return maskedUserName;
    }

    /**
     * Concatenate OrgName and GroupName together and return that string.
     *
     * @param userKey
     *            userKey
     * @param groupName
     *            groupName Separator used: .
     *
     *            Eg,
     *
     *            <pre>
     *            UserKey [</root>.OrgA]
     *            GroupName [GroupB]
     *
     *            String returned: "</root>.OrgA.GroupB
     *            </pre>
     *
     * @return Concatenated string. Null if the user key or its org is null or
     *         the org is "dummy"
     */
    public static String getRegionContext(UserKey userKey, GroupName groupName) {
        String regionContext = null;
        if (userKey != null && userKey.getOrgName() != null
                && !"dummy".equals(userKey.getOrgName().toString())) {
            regionContext = userKey.getOrgName().toString();
            if (groupName != null && isNotNull(groupName.toString())) {
                // The org and group are joined with a '.', e.g. "OrgA" and "GroupB" give
                // "OrgA.GroupB".
                regionContext = regionContext.concat(".").concat(
                        groupName.toString());
            }
        }
        return regionContext;
    }

    private static Map<String, String> splitSetToMap(Set<String> set,
                                                     String delimiter) {
        set.iterator();
        Map<String, String> map = new HashMap<String, String>();

        for (String langPair : set) {
            // The delimiter is a regex, so the '|' is escaped in OOB_PHONE_DELIMITER; an entry
            // without it throws ArrayIndexOutOfBoundsException and a repeated language keeps the
            // last code.
            String[] parts = langPair.split(delimiter);
            map.put(parts[0], parts[1]);
        }

        return map;
    }

    /**
     * Get languageCode from Locale object. This function will map user's
     * locale to qualified OOB languageCodes.
     * <p/>
     * Algorithm:
     * <p/>
     * If (language and country are set and differ) --> map
     * qualifiedLanguageCode from Map by language
     * <p/>
     * If (language equals country) --> lowercased language-country
     * <p/>
     * If (Country is null && language is not null) --> mapped code for the
     * language if configured, otherwise the lowercased language
     * <p/>
     * If (Country is not null && language is null) --> mapped code for "en"
     * <p/>
     *
     * @param locale                       java util Locale
     * @param languageToOOBLanguageCodeSet entries of language and languageCode
     *                                     separated by "|"
     * @return qualified languageCode
     */
    public static String getQualifiedLanguageCodeFromLocal(Locale locale,
                                                           Set<String> languageToOOBLanguageCodeSet) {

        return getQualifiedLanguageCodeFromLocal(locale,
                splitSetToMap(languageToOOBLanguageCodeSet, OOB_PHONE_DELIMITER));
    }

    public static String getQualifiedLanguageCodeFromLocal(Locale locale,
                                                           Map<String, String> languageToOOBLanguageCodeMap) {
        final String localDefaultLanguageCode = "en-us";
        String locality = "";
        // A null locale throws here before the null map check.
        String userLanguage = locale.getLanguage();
        String userCountry = locale.getCountry();

        if (languageToOOBLanguageCodeMap == null)
            return localDefaultLanguageCode;

        if (Utils.isNotNull(userLanguage) && Utils.isNotNull(userCountry)) {
            // Only when language and country text are identical, such as "fr_fr", is the code
            // built directly; other pairs use the map and may return null when the language is not
            // configured.
            if (!userCountry.equals(userLanguage)) {
                locality = languageToOOBLanguageCodeMap.get(userLanguage);
            } else {
                // If country and language are same then it's the top level
                // country
                locality = userLanguage.toLowerCase() + "-"
                        + userCountry.toLowerCase();
            }
        } else if (Utils.isNull(userCountry) && Utils.isNotNull(userLanguage)) {

            // Use the configured code for the language if there is one
            if (Utils.isNotNull(languageToOOBLanguageCodeMap.get(userLanguage))) {
                locality = languageToOOBLanguageCodeMap.get(userLanguage);
            } else {
                locality = userLanguage.toLowerCase();
            }
        } else if (Utils.isNotNull(userCountry) && Utils.isNull(userLanguage)) {
            // A locale with only a country uses the "en" entry, which may be null if the map has
            // none.
            locality = languageToOOBLanguageCodeMap.get("en");
        }

        // A locale with neither language nor country returns the empty string.
        return locality;
    }
}
