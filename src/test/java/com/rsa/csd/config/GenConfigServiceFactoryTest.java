/*
 * Checks the generated config service proxies: which region level a getter's value comes from, how
 * the text is converted to the getter's return type, and the parameter map built from annotated
 * getters.
 */
package com.rsa.csd.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rsa.csd.config.interfaces.ApplicationConfigService;
import com.rsa.csd.config.interfaces.MCFConfigService;
import com.rsa.csd.utils.ConfigServiceUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Test;

/**
 * Config services read the value of the group, else of its org, else the global one, converted to
 * the getter's type. The region values come from src/test/resources/genConfigServices.properties,
 * the global ones from the shipped settings.
 */
public class GenConfigServiceFactoryTest {

    @Test
    public void valuesFallBackFromGroupToOrgToGlobal() {
        MCFConfigService service = GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);

        // The failure count is 7 at this group and 5 for another group of the same org. It is 3
        // for the same group name under another org or with no region, so a group name only counts
        // within its own org.
        service.setRegionContext("CfgTestOrg.CfgTestGroup");
        assertEquals(7, service.getMaxUserFailureCount());
        assertTrue(service.getEnableAbandonedChallengeLock());

        service.setRegionContext("CfgTestOrg.OtherGroup");
        assertEquals(5, service.getMaxUserFailureCount());

        service.setRegionContext("OtherOrg.CfgTestGroup");
        assertEquals(3, service.getMaxUserFailureCount());
        assertFalse(service.getEnableAbandonedChallengeLock());

        service.setRegionContext(null);
        assertEquals(3, service.getMaxUserFailureCount());
    }

    @Test
    public void valuesAreConvertedToTheGetterType() {
        MCFConfigService service = GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
        service.setRegionContext("CfgTestOrg.CfgTestGroup");

        // The ports getter gives an Integer, the language map gives a set that keeps en|en-gb
        // before fr|fr-ca, and the proxy URL gives an empty string. The application service, set
        // to the org alone, gives a long task period.
        assertEquals(Integer.valueOf(4), service.getPorts());
        assertEquals(new LinkedHashSet<String>(Arrays.asList("en|en-gb", "fr|fr-ca")), service.getOOBPhoneLanguageMap());
        assertEquals("", service.getProxyURL());

        ApplicationConfigService application = GenConfigServiceFactory.createSVCHandler(ApplicationConfigService.class);
        application.setRegionContext("CfgTestOrg");
        assertEquals(45000L, application.getTaskPeriod());
        assertEquals("NA", application.getSecurityProvider());
    }

    @Test
    public void annotatedGettersAreTheParametersOfTheGenericCredentials() throws Exception {
        MCFConfigService service = GenConfigServiceFactory.createSVCHandler(MCFConfigService.class);
        service.setRegionContext("CfgTestOrg.CfgTestGroup");

        // The map is keyed by each annotated getter's parameter name and holds the converted
        // value, here an Integer or a Boolean.
        Map<String, Object> params = ConfigServiceUtils.getParams(service, MCFConfigService.class);

        assertEquals(120, params.get("OOBEMAIL_SESSION_TIMEOUT"));
        assertEquals(600, params.get("QUESTION_SESSION_TIMEOUT"));
        assertEquals(Boolean.FALSE, params.get("OOBPHONE_SHOULD_CRE_AS_FRAUD"));
    }
}
