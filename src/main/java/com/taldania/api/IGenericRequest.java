package com.taldania.api;

/**
 * Marker interface for generic request objects.
 * 
 */
public interface IGenericRequest
{
}
