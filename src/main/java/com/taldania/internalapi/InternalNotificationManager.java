/*
 * Extends PassMarkNotificationManager with two operations that take an InternalUser: a notify that
 * returns a PassMarkNotification, and a lookup of the user's usable contacts by label and locale,
 * both able to throw PassMarkException.
 */
package com.taldania.internalapi;

import com.taldania.api.PassMarkContact;
import com.taldania.api.PassMarkNotification;
import com.taldania.api.PassMarkNotificationManager;
import com.rsa.csd.api.PassMarkException;

import java.util.Locale;
import java.util.Map;

/**
 * Interface used within the API for NotificationManager.
 */
public interface InternalNotificationManager
    extends PassMarkNotificationManager {
    PassMarkNotification notify(InternalUser who,
                                String where,
                                String what,
                                Map      how,
                                Locale   lang,
                                int      sev) throws PassMarkException;

    public PassMarkContact[] findUsableContacts(InternalUser who,
                                                String label,
                                                Locale   language)
                                                throws PassMarkException;
}
