/*
 * Declares one check that a ConfigSpace must pass, with failure reported as
 * PassMarkConfigException.
 */
package com.taldania.config.configmanager;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.bean.ConfigSpace;

public interface ConfigSpaceValidator {
    public void validate(ConfigSpace configSpace) throws PassMarkConfigException;
}
