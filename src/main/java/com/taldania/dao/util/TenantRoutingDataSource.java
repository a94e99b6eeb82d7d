package com.taldania.dao.util;

import com.rsa.csd.utils.ThreadLocalContextUtils;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * Implementation of Spring's {@link AbstractRoutingDataSource} to determine
 * tenant-specific datasources based on current thread-local tenant context.
 */
public class TenantRoutingDataSource extends AbstractRoutingDataSource {

	/**
	 * The tenant in the current thread picks the target datasource. It must be set on this thread
	 * before a connection is taken.
	 */
	protected Object determineCurrentLookupKey() {
		return ThreadLocalContextUtils.getTenant();
	}
}
