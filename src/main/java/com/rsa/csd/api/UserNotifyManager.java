/*
 * Picks a UserNotify by type name: "phone" gives one shared PhoneNotifier, "email" gives a new
 * MailNotifyManager on every call, and any other name is logged and yields null.
 */
package com.rsa.csd.api;

import com.taldania.email.MailNotifyManager;
import com.taldania.phone.PhoneNotifier;

import org.apache.log4j.Logger;

public class UserNotifyManager {
   public static final String NOTIFIER_PHONE = "phone";
   public static final String NOTIFIER_EMAIL = "email";
   static PhoneNotifier _phoneNotifier = new PhoneNotifier();

   public static UserNotify getNotifier(String type) {
      // Matching is case-sensitive, so "Phone" returns null; type must be non-null.
      if (type.equals("phone")) {
         return _phoneNotifier;
      } else if (type.equals("email")) {
         return new MailNotifyManager();
      } else {
         logger.error("this notifyer type is not supported: " + type);
         return null;
      }
   }

   private static Logger logger = Logger.getLogger(UserNotifyManager.class);
}
