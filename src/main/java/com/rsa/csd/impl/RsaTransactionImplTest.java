/*
 * Declares a class named for RsaTransactionImpl tests that has no members.
 */
package com.rsa.csd.impl;

public class RsaTransactionImplTest {}
