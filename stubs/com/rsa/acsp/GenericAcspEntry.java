/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the base of a plug-in's
 * own configuration entry. The host passes it to the plug-in in its configuration map under
 * "genericAcspEntry".
 */
package com.rsa.acsp;

import java.io.Serializable;

/**
 * Base of a plug-in's configuration entry; the fields are the subclass's.
 */
public class GenericAcspEntry implements Serializable {

    private static final long serialVersionUID = 1L;
}
