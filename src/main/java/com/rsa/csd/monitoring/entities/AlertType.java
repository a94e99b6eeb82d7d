package com.rsa.csd.monitoring.entities;

/**
 * A kind of alert the application raises, known by its name (e.g. "mci_misused").
 */
public class AlertType {

	private String name;

	/**
	 * The name stays null until setName is called.
	 */
	public AlertType() {
	}

	public AlertType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gives the bare name, or null, which is what Event's toString prints for the type.
	 */
	public String toString() {
		return name;
	}
}
