/*
 * Lazily creates one shared provider by reflectively instantiating a configured class, then
 * returns that cached instance on later calls.
 */
package com.taldania.efn;

import com.taldania.forensic.efn.EfnProviderImpl;

import org.apache.log4j.Logger;

public class EfnProviderFactory
{
    public static EfnProvider getInstance()
    {
        if( instance == null ) {
            if( implClass == null ) {
                logger.error( "Neither class nor instance was configured! Cannot use Efn!" );
                return null;
            }

            // The class needs an accessible no-argument constructor. On any failure, null is
            // returned and the instance stays unset, so the next call tries again.
            try { instance = (EfnProvider)implClass.newInstance(); }
            catch( Exception e ) {
                logger.warn( "Caught instantiation exception, returning null: " +
                    e.getMessage(), e );
                return null;
            }
        }
        return instance;
    }

    private static EfnProvider instance;
    private static Class implClass = EfnProviderImpl.class;
    private static Logger logger = Logger.getLogger( EfnProviderFactory.class );
}
