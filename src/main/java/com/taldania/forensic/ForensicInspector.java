package com.taldania.forensic;

/**
 * Interface for all forensic inspectors, so a variety of inspectors
 * can be pieced together to provide multi-step login checks
 */
public interface ForensicInspector {
    /**
     * Inspect a session and perform any processing required.
     *
     * @param forensicSession the current forensic session object to inspect
     * @param credentials Generic Credentials object
     *
     * @return <code>boolean</code> <i><b>true</b></i> If the background processing was completed
     * successfully, <i><b>false</b><i> otherwise
     */
    boolean inspect(ForensicSession forensicSession, Object credentials);
}
