/*
 * Runnable source of values looked up by category and hashed key, with a readiness check.
 */
package com.taldania.efn;

import com.taldania.dao.api.EfnDataValue;

public interface EfnProvider extends Runnable
{
    boolean isProviderReady();

    EfnDataValue getEfnElement( String category, String HashedKey );
}
