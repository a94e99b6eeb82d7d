/*
 * Stand-in for the credential plug-in SDK (ACSP), which cannot be had: the base of the DTOs a
 * plug-in declares for request mapping. The host maps the client's request onto the plug-in's
 * subclass with Dozer and keeps it, as XML, in the session data.
 */
package com.rsa.acsp;

import java.io.Serializable;

/**
 * Base of a plug-in's request-mapping DTO; the fields are the subclass's.
 */
public class AcspGenDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
