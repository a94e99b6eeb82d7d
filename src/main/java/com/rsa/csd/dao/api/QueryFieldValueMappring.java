package com.rsa.csd.dao.api;

/**
 * One named query parameter: the parameter name used in the HQL string, its value, and the
 * property of the value class it is compared with (used to decide whether the value must be
 * encrypted before binding).
 */
public class QueryFieldValueMappring
{
    /**
     * Must match a named parameter of the HQL string, given without the leading colon.
     */
    private String name;

    private Object value;

    /**
     * A property name of the value class, not a column name; it decides whether the value is
     * encrypted before binding.
     */
    private String field;

    public QueryFieldValueMappring(String name, Object value, String field)
    {
        this.name = name;
        this.value = value;
        this.field = field;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    /**
     * Replaces the value, e.g. with its encrypted form.
     */
    public void setValue(Object value)
    {
        this.value = value;
    }

    public String getField()
    {
        return field;
    }
}
