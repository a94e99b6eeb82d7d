package com.rsa.csd.api;

import com.rsa.csd.impl.RsaSystemImpl;

/**
 * Lazily creates one shared RsaSystem for the whole class loader.
 */
public class PassMarkSystemFactory {
   private static volatile RsaSystem defaultInstance = null;

   /**
    * Double-checked locking; the field is volatile, and the second null check runs under the
    * class lock.
    */
   public static RsaSystem getInstance() {
      if (defaultInstance == null) {
         synchronized(PassMarkSystemFactory.class) {
            if (defaultInstance == null) {
               defaultInstance = new RsaSystemImpl();
            }
         }
      }

      return defaultInstance;
   }
}
