/*
 * Holds a single OOBAuthenticationProvider reference behind a getter and setter; it starts null
 * and nothing else here reads or checks it.
 */
package com.rsa.csd.mcf.acsp;

import com.rsa.csd.api.OOBAuthenticationProvider;

public class OOBAuthentication {

    private OOBAuthenticationProvider oOBAuthenticationProvider;

    public OOBAuthenticationProvider getoOBAuthenticationProvider() {
        return oOBAuthenticationProvider;
    }

    public void setoOBAuthenticationProvider(OOBAuthenticationProvider oOBAuthenticationProvider) {
        this.oOBAuthenticationProvider = oOBAuthenticationProvider;
    }
}
