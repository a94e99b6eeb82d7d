package com.taldania.utils.memdb;

import com.rsa.csd.api.PassMarkException;

import java.util.Iterator;

/**
 * A column of a table in a column-store document, described by a span of the document. Rows are
 * numbered from 0; a query answers the numbers of the rows whose value equals the key.
 */
public interface Column {

    /**
     * Attaches the column to the store it was read from; values are read from it on demand.
     */
    public void load(DataSource store) throws PassMarkException;

    /**
     * The name of the column in its table; the geo-IP provider reads cells by this name and treats
     * a column named after a table as a foreign key into that table.
     */
    public String getName();

    /**
     * The span type: column and key bits, with the primitive type in the low byte.
     */
    public int getType();

    /**
     * The span flags: location (archive, memory, cache), sorted and unique bits.
     */
    public int getFlags();

    /**
     * Returns the value of the given row, or null when the row does not exist.
     */
    public Object get(int rowId) throws PassMarkException;

    /**
     * Returns an iterator over the numbers (Integer) of the rows holding the value.
     */
    public Iterator query(Object value);

    /**
     * Returns the number of the first row holding the value, or -1.
     */
    public int queryFirst(Object value);
}
