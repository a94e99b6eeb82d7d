/*
 * Configuration-specific PassMarkException; each constructor hands its message, its cause or both
 * unchanged to the matching superclass constructor.
 */
package com.taldania.config;

import com.rsa.csd.api.PassMarkException;

public class PassMarkConfigException extends PassMarkException {
  private static final long serialVersionUID = 1L;

  public PassMarkConfigException(String message) {
    super(message);
  }

  public PassMarkConfigException(String message, Throwable cause) {
    super(message, cause);
  }

  public PassMarkConfigException(Throwable cause) {
    super(cause);
  }
}
