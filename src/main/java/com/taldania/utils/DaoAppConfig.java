package com.taldania.utils;

/**
 * <P>
 * A derivation of DynamicAppConfig.
 * </P>
 */
public class DaoAppConfig extends DynamicAppConfig {

}
