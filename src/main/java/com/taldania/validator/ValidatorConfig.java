/*
 * Keeps a single ValidatorProvider in a static field, so a provider set through any instance is
 * seen by every instance and by the static resetValidator.
 */
package com.taldania.validator;

import com.rsa.csd.api.ValidatorProvider;

import org.apache.log4j.Logger;

public class ValidatorConfig {
	private static ValidatorProvider validatorProvider;
	@SuppressWarnings("unused")
	private static Logger logger = Logger.getLogger(ValidatorConfig.class);

    /**
     * @return the validatorProvider
     */
    public ValidatorProvider getValidatorProvider() {
        return validatorProvider;
    }

    /**
     * @param validatorProvider
     *            the validatorProvider to set
     */
    public void setValidatorProvider(ValidatorProvider validatorProvider) {
        ValidatorConfig.validatorProvider = validatorProvider;
    }

    /**
     * resets the validation provider
     */
    public static void resetValidator() {
        // setValidatorProvider must run first; until then the field is null and this call throws
        // NullPointerException.
        validatorProvider.resetValidator();
    }
}
