package com.taldania.internalapi;

import com.taldania.api.PassMarkChannelType;
import com.taldania.api.PassMarkContact;
import com.rsa.csd.api.PassMarkDevice;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.PassMarkUser;

/**
 * Interface used within the API for Users. Basing off PassMarkUser (which is
 * intended for external consumption).
 */
public interface InternalUser extends PassMarkUser {
    /**
     * Internal string identifier of the user.
     */
    public String getUID() ;

    /**
     * PassMarkDevice should associate itself with the user using this method.
     */
    void associateWithDevice(PassMarkDevice device);

    /**
     * PassMarkContact should add itself using this method.  If successful, an
     * assertion should be added by the contact to the user, and that assertion
     * should be added to the list of assertions about this user.
     */
    void addContact(PassMarkContact contact) throws PassMarkException;

    /**
     * Reverses addContact for the given contact.
     */
    void removeContact(PassMarkContact contact) throws PassMarkException;

    /**
     * Filters this user's contacts by channel type, by active flag and, optionally, by verified
     * status only.
     */
    PassMarkContact[] findContacts(PassMarkChannelType type,
                                   boolean             active,
                                   boolean             only_verified)
                                   throws PassMarkException;

    /**
     * Finds a single contact of the given channel type by its unique label.
     */
    public PassMarkContact findContactByLabel(PassMarkChannelType type,
                                              String              unique_label)
                                              throws PassMarkException;
}
