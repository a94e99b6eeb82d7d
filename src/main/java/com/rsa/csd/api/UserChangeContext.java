/*
 * Carries who made a user change: agent id, device id and remote address, passed to user commit,
 * delete and reset calls.
 */
package com.rsa.csd.api;

public interface UserChangeContext {
   String getAgentID();

   String getDeviceID();

   String getRemoteAddress();
}
