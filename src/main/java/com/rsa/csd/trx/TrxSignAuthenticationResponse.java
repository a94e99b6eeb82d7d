/*
 * Reuses AcspAuthenticationResponse unchanged under its own transaction-signing type.
 */
package com.rsa.csd.trx;

import com.rsa.acsp.AcspAuthenticationResponse;

public class TrxSignAuthenticationResponse extends AcspAuthenticationResponse {
}
