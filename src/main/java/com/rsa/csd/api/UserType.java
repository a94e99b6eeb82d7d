package com.rsa.csd.api;

import java.io.Serializable;

/**
 * Kind of user: persistent (stored), non-persistent (not stored) or bait (a trap account). There
 * is one instance per kind, so == and equals agree. The one-letter symbol is what the Users row
 * stores (column u_userType).
 */
public final class UserType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final UserType PERSISTENT = new UserType("PERSISTENT", "P");

    public static final UserType NONPERSISTENT = new UserType("NONPERSISTENT", "N");

    public static final UserType BAIT = new UserType("BAIT", "B");

    /**
     * The lookup table for fromSymbol. Symbols must stay distinct so a stored column value maps
     * back to a single type.
     */
    private static final UserType[] ALL = { PERSISTENT, NONPERSISTENT, BAIT };

    private final String name;

    private final String symbol;

    private UserType(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    /**
     * The stored symbol of this type.
     */
    public String toSymbol() {
        return symbol;
    }

    /**
     * The type stored under the given symbol, or null for an unknown or empty symbol (the row
     * then has no type).
     */
    public static UserType fromSymbol(String symbol) {
        for (int i = 0; i < ALL.length; i++) {
            // Calling equals on the constant's symbol means a null argument returns null rather
            // than throwing.
            if (ALL[i].symbol.equals(symbol)) {
                return ALL[i];
            }
        }
        return null;
    }

    /**
     * Keeps one instance per type after deserialization.
     */
    private Object readResolve() {
        // Maps a deserialized copy back to the constant with the same symbol, so == keeps working.
        return fromSymbol(symbol);
    }

    @Override
    public String toString() {
        return name;
    }
}
