package com.taldania.notification;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkNotification;
import com.taldania.dao.api.NotificationValue;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.RSAScore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

/**
 * <p>
 * This class is a simple phone channel that renders Voice XML and call
 * controller content from templates into a shared directory and then asks an
 * external VoiceXML provider, over HTTP, to place the call. Notifications are
 * handled asynchronously by an internal thread pool whose size is the number
 * of configured ports.
 * </p>
 * 
 */
public class OldVoiceXmlChannel extends BasicChannel {
    /**
     * Log4J logger
     */
    private static Logger logger = Logger.getLogger(OldVoiceXmlChannel.class);

    /** Default risk level to use if no risk explicitly specified */
    private final static int DEFAULT_RISK = 97;

    /** Time before threads in the thread pool start dying off */
    private final static long KEEPALIVE_TIME = 15000;

    /**
     * Shared directory that both the Web access application and a VoiceXML
     * application on the VoiceXML provider have access to
     */
    private final static File SHARED_DIR = new File(AppContext.getRealPath(""));

    /**
     * Suffix to use when writing temporary data files on the shared directory
     */
    private final static String CALL_CONTROL_SHARED_FILE_EXTENSION = ".xml";

    /**
     * Suffix to use when writing temporary template files on the shared
     * directory
     */
    private final static String DIALOGUE_SHARED_FILE_EXTENSION = ".vxml";

    /** The risk level to report for this channel (PassMark ccs legacy) */
    private RSAScore risk;

    /** Map between notification types and dialogue templates */
    private Map messageMap = new HashMap();

    /** The number of ports to be controlled by this channel */
    private int ports = 0;

    /**
     * Where to find the HTTP-based program to obtain the VoiceXML content from
     */
    private String voiceXmlProviderUrl;

    /** The client ID to use when requesting VoiceXML content from the provider */
    private String voiceXmlProviderKey;

    /** Reference back to the ChannelManager for message templates */
    private ChannelManager manager;

    /** Thread pool executor that dispatches and monitors our list of tasks */
    private ThreadPoolExecutor pool;

    /** The list of active tasks */
    private BlockingQueue workQueue = new LinkedBlockingQueue();

    /**
     * Name of the channel, used in finding and loading message templates
     * (specific value is completely up to you)
     */
    private String name;

    /**
     * For Spring Binding : Map of channel bindings to be passed in the Velocity
     * context when building phone messages
     */
    private Map channelBindings;

    /**
     * Future object representing a task
     * 
     * @see Future
     * @see VoiceTask
     */
    private class VoiceFuture implements Channel.WorkEntry {

        /** The object provided to obtain execution status and cancel tasks */
        private Future future;

        /** The constructor saves the Future object */
        public VoiceFuture (Future future) {
            logger.debug("Creating notification request " + this);
            this.future = future;
        }

        /** Prevent a PassMarkNotification from happening */
        public void cancel () {
            logger.debug("Cancelling notification request " + this);
            // Passing false lets a call already in progress finish; only tasks still queued are
            // prevented.
            future.cancel(false);
        }
    }

    /**
     * Callable task object that builds the necessary files and web request for
     * obtaining the appropriate Voice XML page from the VoiceXML provider. This
     * task is submitted to the internal thread pool so the main execution
     * branch may continue without waiting for completion.
     */
    protected class VoiceTask implements Callable {

        /** Reference to the notification */
        private PassMarkNotification note;

        /** The object that allows thread cancellation */
        private Future future;

        /** The XML file defining the voice dialogue */
        private File voiceXmlFile;

        /**
         * The call control file, which refers to the voice dialogue file
         */
        private File callControlFile;

        /**
         * Constructor saves reference to notification object in which we'll
         * subsequently have to report status
         */
        public VoiceTask (PassMarkNotification note) {
            this.note = note;
        }
        /**
         * Private utility method to write a bit of content to the given file
         * object
         * 
         * @param file the file to be written
         * @param contents the content to write
         * @throws PassMarkException if the file is not writable
         */
        private void writeFile (File file, String contents) throws PassMarkException {
            try {
                FileOutputStream outStream = new FileOutputStream(file);
                PrintStream outPrint = new PrintStream(outStream);
                outPrint.println(contents);
                outPrint.close();
                outStream.close();
            }
            catch (java.io.IOException e) {
                throw (new PassMarkException(
                        "Failure while writing voice notification file " + file));
            }
        }

        /**
         * Parse the template associated with the message, fill it in with data
         * from the notification, and write it out to the shared directory.
         */
        public void buildXmlFiles () throws PassMarkException {

            Map bindings = note.getBindings(channelBindings);

            String messageType = note.getMessageType();

            try {
                String voiceXml = manager.instantiateTemplate(name, messageType,
                        note.getLocale(), bindings);

                // createTempFile needs a prefix of at least three characters, so a message type
                // shorter than that makes it throw IllegalArgumentException.
                voiceXmlFile = File.createTempFile(messageType,
                        DIALOGUE_SHARED_FILE_EXTENSION, SHARED_DIR);
                writeFile(voiceXmlFile, voiceXml);

                // The call-control template refers to the dialogue by this file name, so the
                // dialogue must be written first. This adds TEMPLATE_NAME to the map returned by
                // getBindings.
                bindings.put("TEMPLATE_NAME", voiceXmlFile.getName());

                String callControl = manager.instantiateTemplate(name,
                        "callController", note.getLocale(), bindings);

                callControlFile = File.createTempFile("call",
                        CALL_CONTROL_SHARED_FILE_EXTENSION, SHARED_DIR);
                writeFile(callControlFile, callControl);
            }
            catch (java.io.IOException e) {
                throw new PassMarkException(
                        "Error creating VoiceXML temporary file in " + SHARED_DIR);
            }
        }

        /**
         * Make the HTTP request to the VoiceXML provider to get it to build and
         * initiate the phone call.
         */
        @Override
        public Object call () throws Exception {
            // Mark the notification as created
            note.setStatus(PassMarkNotification.Status.CREATED);

            // Set up the HTTP request to the VoiceXML provider, passing the
            // provider key as token id
            HttpClient cps = new HttpClient();
            // The request carries only the provider key. The provider is expected to find the
            // generated call files in the shared directory on its own.
            GetMethod method = new GetMethod(voiceXmlProviderUrl);
            method.setQueryString("tokenid=" + voiceXmlProviderKey);
            // addRequestHeader appends, so three separate Cache-Control headers are sent rather
            // than one.
            method.addRequestHeader("Cache-Control", "no-store");
            method.addRequestHeader("Cache-Control", "no-cache");
            method.addRequestHeader("Cache-Control", "max-age=0");
            method.addRequestHeader("Pragma", "no-cache");
            method.addRequestHeader("Expires", "0");

            int statusCode = 0;

            // Send the request, and get the return data
            try {
                statusCode = cps.executeMethod(method);

                // Only a 2xx status counts as transmitted; any other status is treated as a
                // failure.
                switch (statusCode) {
                    default:
                        break;
                }
                if (statusCode < 200 || statusCode >= 300) {
                    throw new PassMarkException("VoiceXML provider returned HTTP status "
                            + statusCode);
                }
            }
            catch (Exception e) {
                // UNREACHABLE is set on a transport exception or a non-2xx status. In that case
                // the temporary files below are not deleted and stay in SHARED_DIR.
                note.setStatus(PassMarkNotification.Status.UNREACHABLE);

                logger.error("Http exception while contacting VoiceXML provider", e);

                throw new PassMarkException("Error contacting VoiceXML provider", e);
            }

            // Transaction status is indeterminate (still a TRANSMITTED state).
            note.setStatus(PassMarkNotification.Status.TRANSMITTED);

            // Clean up before we leave
            voiceXmlFile.delete();
            // The delete results are ignored, so a file that cannot be removed stays behind
            // quietly.
            callControlFile.delete();

            return (null);
        }
    }

    /** Constructor */
    public OldVoiceXmlChannel () {
        // workQueue is unbounded, so tasks are queued rather than rejected once all ports are
        // busy.
        pool = new ThreadPoolExecutor(0, // No threads are kept until ports are set
                1, // Must be positive; resized by setPorts
                KEEPALIVE_TIME, TimeUnit.MILLISECONDS, workQueue);
        this.channelBindings = new HashMap();
        setRiskScore(DEFAULT_RISK);
    }

    /** Return the implemented channel type */
    public PassMarkChannelType getType () {
        return (PassMarkChannelType.PHONE);
    }

    /**
     * This channel always reports itself as inline.
     */
    public boolean isInline () {
        return (true);
    }

    public boolean isPollingChannel () {
        return (false);
    }

    /**
     * PassMarkNotifications sent via this channel just disappear off into space, and
     * thus can only report that they've been transmitted to the VoiceXML
     * Provider. So, this call brings closure to the matter, and reports SUCCESS.
     */
    public int[] getAuthStatus (PassMarkNotification note)
            throws PassMarkException {
        int statusAndReason[] = new int[2];
        // status: success, reason: no error
        statusAndReason[0] = 5;
        statusAndReason[1] = 0;
        return (statusAndReason);
    }

    /** Return the risk reported by this channel (PassMark legacy) */
    public RSAScore getRisk () {
        return (risk);
    }

    /**
     * Set the risk level (value between 0 and 99) reported by this channel
     * (PassMark legacy)
     */
    public void setRiskScore (int score) {
        logger.debug("Setting risk of " + OldVoiceXmlChannel.class.toString() + " to "
                + score);
        // The score is not range-checked here; any checking happens in RSAScore.
        risk = new RSAScore(score);
    }

    /** Current risk level */
    public int getRiskScore () {
        return (risk.getScore());
    }

    /** Map message name to template name for this channel */
    public void setMessageMap (Map templates) {
        messageMap = templates;
    }

    /** Get the map from message name to template name */
    public Map getMessageMap () {
        return (messageMap);
    }

    /**
     * Check for the specified message in our list of templates (the locale is
     * not considered)
     */
    public boolean isMessageHandler (String messageType, Locale locale) {
        // Only the key is checked, not the template it maps to.
        return (messageMap.containsKey(messageType));
    }

    /**
     * The ChannelManager uses this call to actually schedule some form of User
     * interaction.
     * 
     * @param note information about the user we are trying to contact
     * @param url URL at which to address the returned challenge response (unused here)
     * @param transid the base transaction identifier (unused here)
     * @param value the stored notification value (unused here)
     */
    public synchronized Channel.WorkEntry queueNotification (
            PassMarkNotification note, String url, String transid, NotificationValue value)
            throws PassMarkException {

        // The zero-port default guards against use before setPorts has configured the pool.
        if (0 == ports) {
            logger.error("Attempted to queue notification on zero-port VoiceXmlChannel.");
            throw (new PassMarkException(
                    "No ports available - is the VoiceXmlChannel bean missing a ports property?"));
        }

        logger.debug("Submitting notification " + note + " to VoiceXmlChannel");

        try {
            VoiceTask task = new VoiceTask(note);
            // Files are written on the caller's thread before submission, so template and I/O
            // failures reach the caller synchronously.
            task.buildXmlFiles();

            return (new VoiceFuture(pool.submit(task)));
        }
        catch (RejectedExecutionException e) {
            // If the pool rejects the task, the files already written in SHARED_DIR are not
            // removed.
            throw (new PassMarkException("Failed to add notification to work queue!?"));
        }
    }

    /** Get current maximum number of calls to send at once */
    public int getPorts () {
        return (ports);
    }

    /**
     * Establish maximum number of calls to send in parallel.
     */
    public synchronized void setPorts (int ports) {
        logger.debug("Setting VoiceXmlChannel port count to " + ports);
        this.ports = ports;
        // The maximum is raised before the core size, because a core size above the current
        // maximum would be rejected. A value of 0 or less makes setMaximumPoolSize throw
        // IllegalArgumentException.
        pool.setMaximumPoolSize(ports);
        pool.setCorePoolSize(ports);
    }

    /** The name of this channel */
    public String getName () {
        return (name);
    }

    /** The name of this channel */
    public void setName (String name) {
        this.name = name;
    }

    /** Retrieve the URL of the VoiceXML provider */
    public String getVoiceXmlProviderUrl () {
        return (this.voiceXmlProviderUrl);
    }

    /** Specify the URL of the VoiceXML provider */
    public void setVoiceXmlProviderUrl (String voiceXmlProviderUrl) {
        this.voiceXmlProviderUrl = voiceXmlProviderUrl;
    }

    /** Retrieve the key sent to the VoiceXML provider */
    public String getVoiceXmlProviderKey () {
        return (this.voiceXmlProviderKey);
    }

    /** Specify the key sent to the VoiceXML provider */
    public void setVoiceXmlProviderKey (String voiceXmlProviderKey) {
        this.voiceXmlProviderKey = voiceXmlProviderKey;
    }

    /**
     * For Spring Binding : The map of channel bindings to be passed in the
     * Velocity context when building phone messages (e.g. the vanity phone
     * number)
     * 
     */
    public Map getChannelBindings () {
        return channelBindings;
    }

    /**
     * For Spring Binding : The map of channel bindings to be passed in the
     * Velocity context when building phone messages (e.g. the vanity phone
     * number)
     * 
     */
    public void setChannelBindings (Map channelBindings) {
        this.channelBindings = channelBindings;
    }

    /**
     * Obtain a back-pointer to the parent ChannelManager
     */
    public void setManager (ChannelManager manager) {
        this.manager = manager;
    }
}
