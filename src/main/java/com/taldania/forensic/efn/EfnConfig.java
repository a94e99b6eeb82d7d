/*
 * Holds the EFN switches and the cache refresh interval, starting from fixed defaults (off for
 * site and FI, wait on, 15 minutes) that init overwrites from the EFN config service when the
 * factory returns one. An optional org first points the service at that region.
 * mustWaitLoadingFinish and getWaitLoadingFinish report waiting only when EFN is also active for
 * the site.
 */
package com.taldania.forensic.efn;

import com.rsa.csd.config.GenConfigServiceFactory;
import com.rsa.csd.config.interfaces.EfnConfigService;

import org.apache.commons.lang.StringUtils;

public class EfnConfig
{
    private boolean efnActiveForSite = false;
    private boolean efnActiveForFI = false;
    private boolean waitLoadingFinish = true;
    /**
     * Minutes between cache refresh passes; stays 15 when no config service is available.
     */
    private int cacheUpdatePrimaryIntervalMin = 15;

    public EfnConfig()
    {
        init(null);
    }

    public EfnConfig(String org)
    {
        init(org);
    }

    private void init(String org)
    {
        EfnConfigService configService = getEfnConfigService(org);
        // When the factory returns null, every field keeps its declared default, so the object is
        // still usable without the service.
        if (configService != null)
        {
            efnActiveForSite = configService.getIsEfnActiveForSite();
            efnActiveForFI = configService.getIsEfnActiveForFI();
            waitLoadingFinish = configService.getShouldWaitLoadingFinish();
            cacheUpdatePrimaryIntervalMin = configService.getCacheUpdatePrimaryIntervalInMinutes();
        }
    }

    public int getCacheUpdatePrimaryIntervalMin()
    {
        return cacheUpdatePrimaryIntervalMin;
    }

    public void setCacheUpdatePrimaryIntervalMin(int cacheUpdatePrimaryIntervalMin)
    {
        this.cacheUpdatePrimaryIntervalMin = cacheUpdatePrimaryIntervalMin;
    }

    public boolean isEfnActiveForFI()
    {
        return efnActiveForFI;
    }

    public void setEfnActiveForFI(boolean efnActiveForFI)
    {
        this.efnActiveForFI = efnActiveForFI;
    }

    public boolean isEfnActiveForSite()
    {
        return efnActiveForSite;
    }

    public void setEfnActiveForSite(boolean efnActiveForSite)
    {
        this.efnActiveForSite = efnActiveForSite;
    }

    /**
     * For example, waitLoadingFinish true with efnActiveForSite false gives false, so no caller
     * waits for a cache that is not used for the site.
     */
    public boolean mustWaitLoadingFinish()
    {
        return efnActiveForSite && waitLoadingFinish;
    }

    /**
     * The getter is not symmetric with this setter: after setWaitLoadingFinish(true),
     * getWaitLoadingFinish still returns false while the site flag is false.
     */
    public void setWaitLoadingFinish(boolean waitLoadingFinish)
    {
        this.waitLoadingFinish = waitLoadingFinish;
    }

    // Bean-style getter returning the effective wait flag.
    public boolean getWaitLoadingFinish()
    {
        return mustWaitLoadingFinish();
    }

    public boolean getEfnActiveForSite()
    {
        return isEfnActiveForSite();
    }

    public boolean getEfnActiveForFI()
    {
        return isEfnActiveForFI();
    }

    private EfnConfigService getEfnConfigService(String org)
    {
        EfnConfigService configService = (EfnConfigService) GenConfigServiceFactory
                .createSVCHandler(EfnConfigService.class);
        // The region context is set only for a non-empty org; the no-arg constructor passes null
        // and leaves the service's own context.
        if (configService != null && StringUtils.isNotEmpty(org))
        {
            configService.setRegionContext(org);
        }

        return configService;
    }

}
