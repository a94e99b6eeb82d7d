/*
 * Keeps a tenant name per thread: set binds it to the calling thread, get returns it or null if
 * unset, and unset removes it.
 */
package com.rsa.csd.utils;

public class ThreadLocalContextUtils {
	public static final ThreadLocal<String> tenantThreadLocal = new ThreadLocal<String>();
	
	public static void setTenant(String tenant) {
		tenantThreadLocal.set(tenant);
	}
	
	public static void unsetTenant() {
		tenantThreadLocal.remove();
	}
	
	public static String getTenant() {
		return tenantThreadLocal.get();
	}
}
