/*
 * An empty class whose instances compare by identity, since equals is inherited from Object.
 */
package com.rsa.csd.mcf.acsp;

public class ActionType {
}
