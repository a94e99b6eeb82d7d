/*
 * Exception the device migrator throws for null or wrong-state input, built from a message.
 */
package com.taldania.migration;

import com.rsa.csd.api.PassMarkException;

public class PassMarkMigrationException extends PassMarkException {
    public PassMarkMigrationException(String message) {
        super(message);
    }
}
