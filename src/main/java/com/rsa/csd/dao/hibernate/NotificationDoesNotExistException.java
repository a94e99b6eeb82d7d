/*
 * Adds no members to PassMarkException; it only gives this failure its own type.
 */
package com.rsa.csd.dao.hibernate;

import com.rsa.csd.api.PassMarkException;

public class NotificationDoesNotExistException extends PassMarkException {

	private static final long serialVersionUID = -5039497214635867909L;

}
