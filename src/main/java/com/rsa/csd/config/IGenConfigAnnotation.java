package com.rsa.csd.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the parameter a config service getter returns. Getters without it are named after the
 * getter: "getMaxUserFailureCount" reads the parameter "maxUserFailureCount".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IGenConfigAnnotation {

    /**
     * @return the parameter name in the settings file
     */
    String Name();
}
