/*
 * Contract for an object whose validator can be reset on demand.
 */
package com.rsa.csd.api;

public interface ValidatorProvider {
   void resetValidator();
}
