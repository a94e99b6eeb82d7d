/*
 * Holds a user's first, middle and last name as given, each possibly null, with no joining or
 * trimming.
 */
package com.rsa.csd.api.event.attribute.user;

/**
 * A user's name.
 */
public class UserName {

    private String firstName;
    /**
     * May stay null when the user has no middle name.
     */
    private String middleName;
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
