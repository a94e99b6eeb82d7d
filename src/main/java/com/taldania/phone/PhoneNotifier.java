/*
 * Adapts the UserNotify interface to the shared PhoneNotifyManager. Each method fetches the
 * manager's singleton on first use, caches it in _manager and forwards the call. If no manager is
 * available, it returns -2, or false for setEntryStatus.
 */
package com.taldania.phone;

import com.rsa.csd.api.UserNotify;

import java.util.Map;

public class PhoneNotifier implements UserNotify {

	PhoneNotifyManager _manager;

	public int notify(Map param) {
        if (_manager == null) {
            _manager = PhoneNotifyManager.getInstance();
            if (_manager == null) {
                return (-2);
            }
        }
		return (_manager.notify(param));

	}

	public int getEntryStatus(String phoneNumber) {
        if (_manager == null) {
            _manager = PhoneNotifyManager.getInstance();
            if (_manager == null) {
                // This -2 differs from the -1 the manager returns for a number it does not hold.
                return (-2);
            }
        }
		return (_manager.getEntryStatus(phoneNumber));
	}

	public boolean setEntryStatus(String phoneNumber, int activityCode) {
        if (_manager == null) {
            _manager = PhoneNotifyManager.getInstance();
            if (_manager == null) {
                return false;
            }
        }
		return (_manager.setEntryStatus(phoneNumber, activityCode));
	}
}
