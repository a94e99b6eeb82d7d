/*
 * Declares an empty utility class with no fields or methods.
 */
package com.taldania.forensic;

public class ForensicServletUtils
{
}
