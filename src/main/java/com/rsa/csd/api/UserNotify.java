/*
 * Defines the contract for sending a user notification from a parameter map, plus tracking the
 * status of stored entries. The string constants are keys for that map, and the int constants are
 * result and status codes.
 */
package com.rsa.csd.api;

import java.util.Map;

public interface UserNotify {
   String FIRST_NAME_KEY = "FIRST_NAME";
   String LAST_NAME_KEY = "LAST_NAME";
   String TO_ADDRESS_KEY = "TO_ADDRESS";
   String TO_NAME_KEY = "TO_NAME";
   String FROM_ADDRESS_KEY = "FROM_ADDRESS";
   String FROM_NAME_KEY = "FROM_NAME";
   String SUBJECT_KEY = "SUBJECT";
   String MESSAGE_KEY = "MESSAGE";
   String URL_KEY = "URL";
   String TOKEN_KEY = "TOKEN";
   String PAYEE_NAME_KEY = "PAYEE_NAME";
   String PAYEE_ACCOUNT_KEY = "PAYEE_ACCOUNT";
   String PAYEE_LIMIT_KEY = "PAYEE_LIMIT";
   String TEMPLATE_NAME_KEY = "TEMPLATE_NAME";
   String TEMPLATE_PATH_KEY = "TEMPLATE_PATH";
   String EXPIRATION_PERIOD_KEY = "EXPIRATION_PERIOD";
   String USER_PHRASE_KEY = "USER_PHRASE";
   String RETURN_URL_KEY = "RETURN_URL";
   String CSS_FILE_KEY = "CSS_FILE";
   String LOGO_FILE_KEY = "LOGO_FILE";
   /**
    * Typed as Object rather than String, and set through the static helpers below, which return
    * the key text.
    */
   Object AUTH_SUCCESS_MESSAGE_KEY = begin$AUTH_SUCCESS_MESSAGE_KEY();
   Object AUTH_FAIL_MESSAGE_KEY = begin$AUTH_FAIL_MESSAGE_KEY();
   /**
    * Codes returned by notify. OK (0) and UNREACHABLE (-1) have the same values as STATUS_CREATED
    * and STATUS_DELETED, so a code only makes sense together with the method that returned it.
    */
   int OK = 0;
   int UNREACHABLE = -1;
   int SYSTEM_ERROR = -2;
   /**
    * Entry states read with getEntryStatus and written with setEntryStatus.
    */
   int STATUS_DELETED = -1;
   int STATUS_CREATED = 0;
   int STATUS_PINGED = 1;
   int STATUS_VERIFIED = 2;
   int STATUS_DENIED = 3;

   static Object begin$AUTH_SUCCESS_MESSAGE_KEY() {
      return "AUTH_SUCCESS_MESSAGE";
   }

   static Object begin$AUTH_FAIL_MESSAGE_KEY() {
      return "AUTH_FAIL_MESSAGE";
   }

   int notify(Map params);

   int getEntryStatus(String entryId);

   boolean setEntryStatus(String entryId, int status);
}
