/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the base of every
 * Authentication request a plug-in receives; each plug-in (and the project's transaction signing)
 * extends it with its own fields.
 */
package com.rsa.acsp;

import java.io.Serializable;

/**
 * Base of the Authentication requests.
 */
public class AcspAuthenticationRequest implements Serializable {

    private static final long serialVersionUID = 1L;
}
