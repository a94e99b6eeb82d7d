/*
 * A Spring component that fulfils the StatisticsService contract by discarding every context, fact
 * set and policy run result passed to storeStats, so no policy statistics are kept.
 */
package com.rsa.csd.forensic.policy;

import com.rsa.aabo.policymanager.dto.ContextDTO;
import com.rsa.common.pe.datatypes.FactWrapper;
import com.rsa.common.pe.datatypes.PolicyRunResult;
import com.rsa.common.pe.statistics.StatisticsService;

import org.springframework.stereotype.Component;

@Component
public class MockStatisticsServiceImpl implements StatisticsService{
	
	@Override
	public void storeStats(ContextDTO context, FactWrapper facts,
			PolicyRunResult policyResult) {
		// Do nothing - statistics are not stored
	}
	

}
