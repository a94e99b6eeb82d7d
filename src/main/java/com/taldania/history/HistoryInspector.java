/*
 * Contract for adding history facts drawn from a piece of evidence, returning whether facts were
 * recorded.
 */
package com.taldania.history;

import com.rsa.csd.api.RSAScore;
import com.rsa.csd.api.forensic.ForensicFactSet;

import java.util.Date;

public interface HistoryInspector {
	boolean inspect(ForensicFactSet facts, Object evidence, boolean isEnrollment, Date timestamp, RSAScore risk);
}
