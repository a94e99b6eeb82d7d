/*
 * Reuses AcspAuthStatusRequest unchanged under a transaction-signing type name.
 */
package com.rsa.csd.trx;

import com.rsa.acsp.AcspAuthStatusRequest;

public class TrxSignAuthStatusRequest extends AcspAuthStatusRequest {
}
