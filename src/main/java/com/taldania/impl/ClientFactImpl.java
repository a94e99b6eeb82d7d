package com.taldania.impl;

import com.rsa.csd.api.ClientFact;

/**
 * Simple object that defines a single CSD fact from a
 * browser client.
 */
public final class ClientFactImpl implements ClientFact {

	/**
	 * Creates an object representing a CSD fact.
	 *
	 * @param name the name of the fact in question
	 * @param value the value the data should be initialized with
	 */
	public ClientFactImpl(String name, Object value) {
		// A null name is ignored by setName, so a fact built with a null name reports getName() as
		// null rather than failing here.
		setName(name);
		setValue(value);
	}

	/**
	 * Creates an object representing a CSD fact with no initial value assigned.
	 *
	 * @param name the name of the fact in question
	 */
	public ClientFactImpl(String name) {
		setName(name);
		// Leaves hasValue() false until a non-null value is set later.
		setValue(null);
	}

	/**
	 * Returns the name of the CSD fact represented by this object.
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns whether this object has actually been provided with a
	 * value for this fact.
	 *
	 * @return true if a value is present, false if it has not been
	 * provided yet
	 */
	public boolean hasValue() {
		// A value explicitly set to null is indistinguishable from one never provided.
		return value != null;
	}

	/**
	 * Returns the value for this fact.  This could be null if one
	 * has not been provided for this object.
	 *
	 * @return the value associated with this fact.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Sets the name of the fact in this object.
	 *
	 * @param name the name of this fact
	 */
	public void setName(String name) {
		// failures in setName will leave 'name' uninitialized
		if (name != null) {
			// A null argument keeps the previous name, so setName(null) never clears an existing
			// name.
			this.name = name;
		}
	}

	/**
	 * Sets the value for this fact.
	 *
	 * @param value the value to be encapsulated for this fact
	 */
	public void setValue(Object value) {
		this.value = value;
	} 

    /**
     * The name of the fact represented by this object.
     */
    private String name;

 	/**
     * The value for this client fact, this can be any object type.
     * It is up to the requester of this fact to understand the type coming out of the DCD.
     */
    private Object value;

    /**
     * We do not want a default construtor
     */
    private ClientFactImpl() {

    }
}
