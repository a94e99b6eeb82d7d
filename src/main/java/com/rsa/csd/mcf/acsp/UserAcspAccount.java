/*
 * Declares an empty class with no fields or behavior of its own.
 */
package com.rsa.csd.mcf.acsp;

public class UserAcspAccount {
}
