/*
 * A string-backed enumeration of four run-risk modes, each held by one shared static instance and
 * matched back from its text by fromValue or fromString.
 */
package com.rsa.csd.api;

public class RunRiskType {
   /**
    * Public and mutable, and it stays null when the no-arg constructor is used.
    */
   public String value;
   public static final String _RISK_ONLY_String = "RISK_ONLY";
   public static final String _ALL_String = "ALL";
   public static final String _NONE_String = "NONE";
   public static final String _DEVICE_ONLY_String = "DEVICE_ONLY";
   /**
    * Each is built with new String, so it is a separate object from the literal; matching uses
    * equals, so identity does not matter.
    */
   public static String _RISK_ONLY = new String("RISK_ONLY");
   public static String _ALL = new String("ALL");
   public static String _NONE = new String("NONE");
   public static String _DEVICE_ONLY = new String("DEVICE_ONLY");
   public static RunRiskType RISK_ONLY = new RunRiskType(_RISK_ONLY);
   public static RunRiskType ALL = new RunRiskType(_ALL);
   public static RunRiskType NONE = new RunRiskType(_NONE);
   public static RunRiskType DEVICE_ONLY = new RunRiskType(_DEVICE_ONLY);

   protected RunRiskType() {
   }

   protected RunRiskType(String value) {
      this.value = value;
   }

   public String getValue() {
      return this.value;
   }

   @Override
   public String toString() {
      return this.value;
   }

   /**
    * Compares against the current value of each shared instance, case-sensitively.
    * fromValue("ALL") returns ALL, while fromValue("all") and fromValue(null) both fall through
    * and throw with "Invalid RunRiskType: all" or "...: null".
    */
   public static RunRiskType fromValue(String value) throws IllegalStateException {
      if (RISK_ONLY.value.equals(value)) {
         return RISK_ONLY;
      } else if (ALL.value.equals(value)) {
         return ALL;
      } else if (NONE.value.equals(value)) {
         return NONE;
      } else if (DEVICE_ONLY.value.equals(value)) {
         return DEVICE_ONLY;
      } else {
         throw new IllegalStateException("Invalid RunRiskType: " + value);
      }
   }

   /**
    * Same mapping as fromValue, but it checks the literals directly. It still works if the
    * non-final static fields are reassigned.
    */
   public static RunRiskType fromString(String value) throws IllegalStateException {
      if ("ALL".equals(value)) {
         return ALL;
      } else if ("NONE".equals(value)) {
         return NONE;
      } else if ("RISK_ONLY".equals(value)) {
         return RISK_ONLY;
      } else if ("DEVICE_ONLY".equals(value)) {
         return DEVICE_ONLY;
      } else {
         throw new IllegalStateException("Invalid RunRiskType: " + value);
      }
   }

   @Override
   public boolean equals(Object x) {
      if (x instanceof RunRiskType) {
         RunRiskType new_name = (RunRiskType)x;
         if (new_name.getValue().equals(this.value)) {
            return true;
         }
      }

      return false;
   }
}
