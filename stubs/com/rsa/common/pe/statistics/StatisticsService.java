/*
 * Stand-in for the policy engine module's statistics service interface (another product's
 * module, which cannot be had): told of every policy run.
 */
package com.rsa.common.pe.statistics;

import com.rsa.aabo.policymanager.dto.ContextDTO;
import com.rsa.common.pe.datatypes.FactWrapper;
import com.rsa.common.pe.datatypes.PolicyRunResult;

/**
 * Records the outcome of policy runs.
 */
public interface StatisticsService {

    void storeStats(ContextDTO context, FactWrapper facts, PolicyRunResult policyResult);
}
