package com.taldania.forensic.drools;

import java.util.List;

/**
 * Bean for the policy extensions.
 */
public class PolicyExtensionManager {

    /**
     * Raw list stored and returned as given; nothing here enforces its element type.
     */
    private List extensions;

    /**
     * @return Returns the extensions.
     */
    public List getExtensions() {
        return extensions;
    }

    /**
     * @param extensions The extensions to set.
     */
    public void setExtensions(List extensions) {
        this.extensions = extensions;
    }

}
