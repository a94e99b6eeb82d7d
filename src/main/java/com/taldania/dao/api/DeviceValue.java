/*
 * Carries one device record: its identifiers, a creation-time snapshot and a last-use snapshot
 * (IP, three browser headers, device print), plus token, generation, scores and user links. Most
 * members are plain accessors with no validation. setCreateBrowser and setLastBrowser unpack an
 * encoded browser string through Utils into the matching snapshot's three header fields.
 * getCreateBrowser and getLastBrowser re-encode those fields under the keys AL, UAS and AC.
 * toString dumps most fields for logging, and deviceType starts as the WEB channel value.
 */
package com.taldania.dao.api;

import com.taldania.utils.Utils;
import com.rsa.csd.api.ChannelIndicatorType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Device value object for CSD.
 *
 */
public class DeviceValue implements Serializable {

    // device ID: unique identifier of a device
    private String deviceID;
    /**
     * A free-form string, kept separately from the numeric createdByUserID; neither value is
     * derived from the other here.
     */
    private String createdBy;
    /**
     * The create* and last* groups are set independently. The three header fields of each group
     * are also overwritten by setCreateBrowser or setLastBrowser.
     */
    private Timestamp createDate;
    private String createIpAddress;
    private String createHeaderUserAgent;
    private String createHeaderAcceptLanguage;
    private String createHeaderAccept;
    private String createDevicePrint;
    private Timestamp lastDate;
    private String lastIpAddress;
    private String lastHeaderUserAgent;
    private String lastHeaderAcceptLanguage;
    private String lastHeaderAccept;
    private String lastDevicePrint;
    
    // IP history
    private String ipHist;
    
    public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreateHeaderUserAgent() {
		return createHeaderUserAgent;
	}

	public void setCreateHeaderUserAgent(String createHeaderUserAgent) {
		this.createHeaderUserAgent = createHeaderUserAgent;
	}

	public String getCreateIpAddress() {
		return createIpAddress;
	}

	public void setCreateIpAddress(String createIpAddress) {
		this.createIpAddress = createIpAddress;
	}

	public String getDeviceID() {
        return deviceID;
    }


    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * The generation of the current device.
     */
    private int generation = 0;

    /**
     * The current valid token value for the device.
     */
    private String currDeviceToken = null;

    /**
     * Confidence Factor of the device.
     */
    private float confidenceFactor;
    /**
     * User ID of the User who created this device
     */
    private int createdByUserID;
    /**
     * User ID of the last User to have used this device successfully
     */
    private int lastUsedByUserID;

    /**
     * A stored count supplied by the caller, not computed from any bindings held by this object.
     */
    private int bindingsCount;

    private String simId;
    private String otherId;
    private String hardwareId;
    private String phoneNumber;
    private String timezone;
    /**
     * Defaults to the WEB channel value; setDeviceType can replace it, including with null.
     */
    private String deviceType = ChannelIndicatorType.WEB.value;
    
    /**
     * Both scores are held as strings and stored exactly as given, with no numeric parsing.
     */
    private String mobilityScore;
    private String riskScore;
    private String clientIds;
    private String devInfo1;
    private String devInfo2;

    /**
     * Hash of the device fingerprint.
     */
    private String fngrPrintHash;

    /** The raw encoded browser string received when a device is created.
     */
    private String rawCreatedBrowser;

	public final String getClientIds() {
		return clientIds;
	}

	public final void setClientIds(final String clientIds) {
		this.clientIds = clientIds;
	}

	public final String getDevInfo1() {
		return devInfo1;
	}

	public final void setDevInfo1(String devInfo1) {
		this.devInfo1 = devInfo1;
	}

	public final String getDevInfo2() {
		return devInfo2;
	}

	public final void setDevInfo2(String devInfo2) {
		this.devInfo2 = devInfo2;
	}

	public final int getBindingsCount() {
        return bindingsCount;
    }

    public final void setBindingsCount(final int bindingsCount) {
        this.bindingsCount = bindingsCount;
    }

    /**
     * @return the createDevicePrint
     */
    public final String getCreateDevicePrint() {
        return createDevicePrint;
    }


    /**
     * @param fngrPrint the createDevicePrint to set
     */
    public final void setCreateDevicePrint(final String fngrPrint) {
        // The parameter name differs, but it sets createDevicePrint, not fngrPrintHash.
        createDevicePrint = fngrPrint;
    }


    /**
     * @return the fngrPrintHash
     */
    public final String getFngrPrintHash() {
        // Stored as supplied; no hashing of the device print happens in this class.
        return fngrPrintHash;
    }


    /**
     * @param fngrPrintHash the fngrPrintHash to set
     */
    public final void setFngrPrintHash(String fngrPrintHash) {
        this.fngrPrintHash = fngrPrintHash;
    }

    /**
     * @return the ipHist
     */
    public final String getIpHist() {
        // A single string set wholesale; nothing here appends to or trims the history.
        return ipHist;
    }


    /**
     * @param ipHist the ipHist to set
     */
    public final void setIpHist(String ipHist) {
        this.ipHist = ipHist;
    }

    public final String getMobilityScore() {
        return mobilityScore;
    }

    public final void setMobilityScore(String mobilityScore) {
        this.mobilityScore = mobilityScore;
    }

    public final String getRiskScore() {
        return riskScore;
    }

    public final void setRiskScore(String riskScore) {
        this.riskScore = riskScore;
    }

    /**
     * @return the createDate
     */
    public final Timestamp getCreateDate() {
        return createDate;
    }


    /**
     * @param createDate the createDate to set
     */
    public final void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    /**
     * @return the currDeviceToken
     */
    public final String getCurrDeviceToken() {
        // Passed to DeviceDAO.updateCurrentDeviceToken along with the rest of the object; this
        // class only holds it.
        return currDeviceToken;
    }


    /**
     * @param currDeviceToken the currDeviceToken to set
     */
    public final void setCurrDeviceToken(String currDeviceToken) {
        this.currDeviceToken = currDeviceToken;
    }

    /**
     * @return the generation
     */
    public int getGeneration() {
        // Starts at 0 and changes only through setGeneration.
        return generation;
    }

    /**
     * @param generation the generation to set
     */
    public void setGeneration(int generation) {
        this.generation = generation;
    }

    /**
     * @return the confidenceFactor
     */
    public float getConfidenceFactor() {
        // An unset value reads as 0.0f.
        return confidenceFactor;
    }


    /**
     * @param confidenceFactor the confidenceFactor to set
     */
    public void setConfidenceFactor(float confidenceFactor) {
        this.confidenceFactor = confidenceFactor;
    }


    /**
     * @return the createdByUserID
     */
    public int getCreatedByUserID() {
        return createdByUserID;
    }


    /**
     * @param createdByUserID the createdByUserID to set
     */
    public void setCreatedByUserID(int createdByUserID) {
        this.createdByUserID = createdByUserID;
    }

    public void setCreateBrowser(final String encodedBrowser) {
    	// The raw input is kept before parsing, so getRawCreatedBrowser returns the caller's
    	// string even when decoding fails or is skipped.
    	rawCreatedBrowser = encodedBrowser;
    	
        try {
            Map browser = null;

            // A string that Utils does not report as encoded is ignored, leaving the existing
            // header fields unchanged rather than cleared.
            if (Utils.isEncoded(encodedBrowser)) {
                browser = Utils.decode(encodedBrowser);
            }

            if (browser != null) {
                // An absent key overwrites the field with null. A non-String value throws
                // ClassCastException, which is caught below; any fields assigned before it, such
                // as AL when UAS is bad, keep their new values.
                createHeaderAcceptLanguage = (String)browser.get(ACCEPT_LANGUAGE_KEY);
                createHeaderUserAgent = (String)browser.get(USER_AGENT_STRING_KEY);
                createHeaderAccept = (String)browser.get(ACCEPT_KEY);
            }
        } catch (Exception e) {
            // Parse failures are logged with the full input and swallowed, so the caller never
            // sees the exception.
            logger.error("failed to parse browser: "+encodedBrowser+" because: "+e.getMessage());
        }
    }

    public String getCreateBrowser() {
        // A fresh map is built on each call. Null header fields go in as null values, and the
        // result is whatever Utils.encode makes of them, which need not match rawCreatedBrowser.
        final Map browser = new HashMap();
        String encodedBrowser = null;

        browser.put(ACCEPT_LANGUAGE_KEY, createHeaderAcceptLanguage);
        browser.put(USER_AGENT_STRING_KEY, createHeaderUserAgent);
        browser.put(ACCEPT_KEY, createHeaderAccept);

        encodedBrowser = Utils.encode(browser);

        return encodedBrowser;
    }
    
	public final String getCreateHeaderAccept() {
		return createHeaderAccept;
	}


	public final void setCreateHeaderAccept(String createHeaderAccept) {
		this.createHeaderAccept = createHeaderAccept;
	}


	public final String getCreateHeaderAcceptLanguage() {
		return createHeaderAcceptLanguage;
	}


	public final void setCreateHeaderAcceptLanguage(String createHeaderAcceptLanguage) {
		this.createHeaderAcceptLanguage = createHeaderAcceptLanguage;
	}


	/**
	 * Returns exactly the last string given to setCreateBrowser or setRawCreatedBrowser.
	 */
	public String getRawCreatedBrowser() {
		return rawCreatedBrowser;
	}


	/**
	 * Unlike setCreateBrowser, this changes only the raw copy and leaves the three create header
	 * fields untouched.
	 */
	public void setRawCreatedBrowser(String rawCreatedBrowser) {
		this.rawCreatedBrowser = rawCreatedBrowser;
	}

    /**
     * @return the last user ID
     */
    public int getLastUsedByUserID() {
        return lastUsedByUserID;
    }


    /**
     * @param lastUsedByUserID
     */
    public void setLastUsedByUserID(int lastUsedByUserID) {
        this.lastUsedByUserID = lastUsedByUserID;
    }
    
	public Timestamp getLastDate() {
		return lastDate;
	}

	public void setLastDate(Timestamp lastDate) {
		this.lastDate = lastDate;
	}

	public String getLastDevicePrint() {
		return lastDevicePrint;
	}

	public void setLastDevicePrint(String lastDevicePrint) {
		this.lastDevicePrint = lastDevicePrint;
	}

	public String getLastHeaderUserAgent() {
		return lastHeaderUserAgent;
	}

	public void setLastHeaderUserAgent(String lastHeaderUserAgent) {
		this.lastHeaderUserAgent = lastHeaderUserAgent;
	}

	public String getLastIpAddress() {
		return lastIpAddress;
	}

	public void setLastIpAddress(String lastIpAddress) {
		this.lastIpAddress = lastIpAddress;
	}
    
	public final String getLastHeaderAccept() {
		return lastHeaderAccept;
	}

	public final void setLastHeaderAccept(String lastHeaderAccept) {
		this.lastHeaderAccept = lastHeaderAccept;
	}

	public final String getLastHeaderAcceptLanguage() {
		return lastHeaderAcceptLanguage;
	}

	public final void setLastHeaderAcceptLanguage(String lastHeaderAcceptLanguage) {
		this.lastHeaderAcceptLanguage = lastHeaderAcceptLanguage;
	}

	public void setLastBrowser(final String encodedBrowser) {
		// Follows the same rules as setCreateBrowser (skip when not encoded, null for absent keys,
		// log and swallow errors) but keeps no raw copy.
		try {
			Map browser = null;

			if (Utils.isEncoded(encodedBrowser)) {
				browser = Utils.decode(encodedBrowser);
			}

			if (browser != null) {
				lastHeaderAcceptLanguage = (String)browser.get(ACCEPT_LANGUAGE_KEY);
				lastHeaderUserAgent = (String)browser.get(USER_AGENT_STRING_KEY);
				lastHeaderAccept = (String)browser.get(ACCEPT_KEY);
			}
		} catch (Exception e) {
			logger.error("failed to parse browser: "+encodedBrowser+" because: "+e.getMessage());
		}
	}

	public String getLastBrowser() {
		// Encodes the three last header fields under the same keys that setLastBrowser reads.
		final Map browser = new HashMap();
		String encodedBrowser = null;

		browser.put(ACCEPT_LANGUAGE_KEY, lastHeaderAcceptLanguage);
		browser.put(USER_AGENT_STRING_KEY, lastHeaderUserAgent);
		browser.put(ACCEPT_KEY, lastHeaderAccept);

		encodedBrowser = Utils.encode(browser);

		return encodedBrowser;
	}

	@Override
    public String toString() {
		String string;
		// Null fields print as "null". bindingsCount, the scores, clientIds, devInfo1, devInfo2
		// and fngrPrintHash are not included.
		string = "deviceValue:"
				+ "\ndeviceID="+deviceID
				+ "\ncreatedBy="+createdBy
				+ "\ncreateDate="+createDate
				+ "\ncreateIpAddress="+createIpAddress
				+ "\ncreateHeaderUserAgent="+createHeaderUserAgent
				+ "\ncreateHeaderAcceptLanguage="+createHeaderAcceptLanguage
				+ "\ncreateHeaderAccept="+createHeaderAccept
				+ "\ncreateDevicePrint="+createDevicePrint
				+ "\nlastDate="+lastDate
				+ "\nlastIpAddress="+lastIpAddress
				+ "\nlastHeaderUserAgent="+lastHeaderUserAgent
				+ "\nlastHeaderAcceptLanguage="+lastHeaderAcceptLanguage
				+ "\nlastHeaderAccept="+lastHeaderAccept
				+ "\nlastDevicePrint="+lastDevicePrint
				+ "\nipHist="+ipHist
				+ "\ngeneration="+generation
				+ "\ncurrDeviceToken="+currDeviceToken
				+ "\nconfidenceFactor="+confidenceFactor
				+ "\ncreatedByUserID="+createdByUserID
				+ "\nlastUsedByUserID="+lastUsedByUserID
				+ "\nrawCreatedBrowser="+rawCreatedBrowser
				+ "\nsimId="+simId
				+ "\notherId="+otherId
				+ "\nhardwareId="+hardwareId
				+ "\nphoneNumber="+phoneNumber
				+ "\ntimezone="+timezone
				+ "\ndeviceType="+deviceType;
		
		return string;
	}

	// keys for the browser data in a Map
	private static final String ACCEPT_LANGUAGE_KEY = "AL";
	/**
	 * These keys are used both for encoding and for decoding. Changing one makes strings encoded
	 * earlier yield null for that field.
	 */
	private static final String USER_AGENT_STRING_KEY = "UAS";
	private static final String ACCEPT_KEY = "AC";

    /**
     * Static, so it is not part of the serialized state.
     */
    private static Logger logger = Logger.getLogger(DeviceValue.class);

	public String getSimId() {return simId;}
	public void setSimId(String simId) {this.simId = simId;}

	public String getOtherId() {return otherId;}
	public void setOtherId(String otherId) {this.otherId = otherId;}

	public String getHardwareId() {return hardwareId;}
	public void setHardwareId(String hardwareId) {this.hardwareId = hardwareId;}

    /**
     * Plain accessors with no validation; see the deviceType field for its default.
     */
    public String getDeviceType() {return deviceType;}
    public void setDeviceType(String deviceType) {this.deviceType = deviceType;}

	public String getPhoneNumber() {return phoneNumber;}
	public void setPhoneNumber(String phoneNumber) {this.phoneNumber = phoneNumber;}

	public String getTimezone() {return timezone;}
	public void setTimezone(String timezone) {this.timezone = timezone;}

}
