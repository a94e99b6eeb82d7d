/*
 * Holds one request of type T; it stays null until setRequest is called.
 */
package com.rsa.csd.api;

public class RequestRef<T> {
   T request;

   public void setRequest(T request) {
      this.request = request;
   }

   public T getRequest() {
      return this.request;
   }
}
