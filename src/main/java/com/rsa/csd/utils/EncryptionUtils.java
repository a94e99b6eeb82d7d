package com.rsa.csd.utils;

import com.taldania.security.InternalAppCrypt;
import com.taldania.security.KeyMgr;
import com.rsa.csd.api.Encryptable;
import com.rsa.csd.api.PassMarkSystem;
import com.rsa.csd.api.PassMarkSystemFactory;
import com.rsa.csd.config.security.EncryptionException;
import com.rsa.csd.security.KeyEncryptionException;
import com.taldania.utils.Utils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;

/**
 * This is utility class for encrypting/decrypting data using the property of
 * given class. The class of input data must implement {@link Encryptable} ,
 * which provides the encrypt and decrypt function for its fields.
 * 
 * @see Encryptable
 */
public class EncryptionUtils {

	/**
	 * Shared by every call; encryption and decryption both go through this instance.
	 */
	static InternalAppCrypt appCrypt = new InternalAppCrypt();
	private static PassMarkSystem pmSystem = PassMarkSystemFactory
			.getInstance();
	private static KeyMgr keyMgr = PassMarkSystemFactory.getInstance()
			.getKeyMgr();
	private static Logger logger = Logger.getLogger(EncryptionUtils.class);
	/**
	 * Both prefixes mark ciphertext; the V2 length is used to locate the key short name.
	 */
	public static final String BC_ENCRYPTION_PREFIX = "RSA_ENCV1";
	public static final String DEFAULT_ENCRYPTION_PREFIX = "RSA_ENCV2";

	/**
	 * Encrypt the field of "Value Class" of Encryptable object
	 * 
	 * This function will get the List of fields to be encrypt for "Value Class"
	 * from Encryptable interface and encrypt those fields. The method will
	 * return an encrypted Encryptable object.
	 * 
	 * 
	 * e.g., "User" is config to have "firstName", "lastName" and "email" fields
	 * to be to be encrypted then this method will encrypt those fields and will
	 * return the encrypted Encryptable
	 * 
	 * @param obj
	 *            Encryptable object to be encrypt
	 * @return an encrypted Encryptable object
	 * @throws EncryptionException
	 */
	public static Encryptable encrypt(Encryptable obj) throws EncryptionException {
		// Returns a copy and leaves obj unchanged. A null obj or value fails inside the try and is
		// wrapped as EncryptionException.
		try {
			// get field of "Value class" for Encryptable object
			Class cObjValue, encryptDTOclass;
			Object newEncryptWrapper, newObjValue;
			cObjValue = obj.getValue().getClass();
			encryptDTOclass = obj.getClass();
			newEncryptWrapper = encryptDTOclass.newInstance();
			newObjValue = cObjValue.newInstance();
			// copy the property from obj to newEncrypeWrapper
			BeanUtils.copyProperties(newEncryptWrapper, obj);
			BeanUtils.copyProperties(newObjValue, obj.getValue());
			BeanInfo userValueBeanInfo = Introspector
					.getBeanInfo(cObjValue);
			PropertyDescriptor[] propertyObjValue = userValueBeanInfo
					.getPropertyDescriptors();
			// get a list of fields to be Enable
			List<String> encryptedFieldEnable = obj.getEncryptedFieldsEnable();
			for (PropertyDescriptor property : propertyObjValue) {
				String propertyName = property.getName();

				// Enabled fields must be String properties with a getter and setter, or the cast
				// or invoke fails.
				if (encryptedFieldEnable.contains(propertyName)) {
					// if the field is to be encrypted then this code will be
					// executed
					String value = (String) property
							.getReadMethod().invoke(obj.getValue(),
									ReflectionUtils.EMPTY_OBJECT_ARRAY);

					// Null values are left null and never encrypted.
					if (value != null) {
						//encrypt the field using InternalAppCrypt
						value = ((Encryptable)newEncryptWrapper).encryptField(value, appCrypt);
						property.getWriteMethod().invoke(newObjValue, value);
						logger.debug("the field + " + propertyName + "is encrypted");
					}
				}
			}
			((Encryptable) newEncryptWrapper).setValue(newObjValue);
			return (Encryptable) newEncryptWrapper;
		} catch (KeyEncryptionException e) {
			logger.error("KeyEncryptionException: " + e);
			throw e;
		} catch (Exception e) {
			logger.error("Exception: " + e);
			throw new EncryptionException(e);
		}
	}

	/**
	 * Decrypt the field of Encryptable object
	 * 
	 * This function will get the List of fields to be decrypted from
	 * Encryptable object and decrypt those fields. The method will return a
	 * decrypted Encyptable with the encrypted values stored in its encrypted
	 * data map.
	 * 
	 * e.g. "User" is confiquration to encrypte "firstName", "lastName" and
	 * "email" then method will decrypt those fields and will return the
	 * decrypted Encryptable
	 * 
	 * @param obj
	 *            Ecnrypted Encryptable object
	 * @return Decrypted Encryptable object
	 * @throws EncryptionException
	 */
	public static Encryptable decrypt(Encryptable obj) throws EncryptionException {
		// Unlike encrypt, a null object gives null.
		if (obj == null)
			return null;

		try {
			Class cValue, encryptClass;
			Object newEncryptWrapper, newValue;
			cValue = obj.getValue().getClass();
			encryptClass = obj.getClass();
			newEncryptWrapper = encryptClass.newInstance();
			newValue = cValue.newInstance();
			BeanUtils.copyProperties(newEncryptWrapper, obj);
			BeanUtils.copyProperties(newValue, obj.getValue());

			BeanInfo userValueBeanInfo = Introspector.getBeanInfo(cValue);
			PropertyDescriptor[] propertyObjValue = userValueBeanInfo
					.getPropertyDescriptors();

			List<String> encryptedFieldEnable = obj.getEncryptedFieldsEnable();
			List<String> encryptedFieldDisable = obj
					.getEncryptedFieldsDisable();
			// Taken from the copied wrapper, so the original is not added to, unless the copy
			// shares the same map.
			Map<String, String> encryptDataMap = ((Encryptable) newEncryptWrapper)
					.getEncryptedDataMap();

			for (PropertyDescriptor property : propertyObjValue) {
				String fieldname = property.getName();
				// Disabled fields are decrypted too, so data written while the field was enabled
				// still reads back.
				if (encryptedFieldDisable.contains(fieldname)
						|| encryptedFieldEnable.contains(fieldname)) {
					try {
						String encryptValue = (String) property
								.getReadMethod().invoke(obj.getValue(),
										ReflectionUtils.EMPTY_OBJECT_ARRAY);

						//decrypt the field value using InternalAppCrypt
						String plainValue = ((Encryptable)newEncryptWrapper).decryptField(encryptValue, appCrypt);
						// A value that decrypts to itself is treated as plaintext: it is left
						// alone and kept out of the map.
						if (Utils.isNotNull(encryptValue)
								&& !encryptValue.equals(plainValue)) {

							property.getWriteMethod()
									.invoke(newValue, plainValue);

							// Keeps the stored ciphertext so migrateKeyEncryption can read its key
							// short name.
							encryptDataMap.put(fieldname, encryptValue);
						}
					} catch (KeyEncryptionException e) {
						logger.error(
								"Decrypt failed for field: - " + fieldname, e);
						throw e;
					} catch (EncryptionException e) {
						logger.error(
								"Decrypt failed for field: - " + fieldname, e);
						throw e;
					}
				}
			}

			((Encryptable) newEncryptWrapper).setValue(newValue);
			return (Encryptable) newEncryptWrapper;
		} catch (KeyEncryptionException e) {
			throw e;
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}
	
	/**
	 * checking PassMark key migration is require or not
	 * 
	 * This method will check whether the key migration is require or not by
	 * comparing short name of key current DB value.
	 * 
	 * @param data
	 *            Encryptable object
	 * @return true if migration is required
	 * @throws EncryptionException
	 */
	public static boolean migrateKeyEncryption(
			Encryptable data) throws EncryptionException {
		if (data == null)
			return false;

		// Needs is true when an enabled field is plaintext, has ciphertext shorter than the
		// prefix, or uses a key other than the current one.
		String currentKeyName = keyMgr.getDefaultFixedShortName();
		List<String> encryptedFieldEnable = data.getEncryptedFieldsEnable();
		int size = EncryptionUtils.DEFAULT_ENCRYPTION_PREFIX.length();
		Map<String, String> encryptDataMap = data.getEncryptedDataMap();

		try {
			BeanInfo userValueBeanInfo = Introspector.getBeanInfo(data
					.getValue().getClass());
			PropertyDescriptor[] propertyObjValue = userValueBeanInfo
					.getPropertyDescriptors();
			for (PropertyDescriptor property : propertyObjValue) {
				if (encryptedFieldEnable.contains(property.getName())) {
					String encValue = encryptDataMap.get(property.getName());
					// A missing map entry with a non-empty value means the field was never
					// encrypted.
					if ((encValue == null)) {
						String plainValue = (String) property.getReadMethod()
								.invoke(data.getValue(),
										ReflectionUtils.EMPTY_OBJECT_ARRAY);
						if (Utils.isNotNull(plainValue)) {
							logger.debug("the migration is required");
							return true;
						}
					}
					if (encValue != null) {
						if ((encValue.length() < size)) {
							logger.debug("the migration is required");
							return true;
						}
						// The two characters after the V2 prefix name the key. Example: with a
						// prefix of 9 characters, characters 9 and 10 are read. A value of 9 or 10
						// characters makes substring throw, and that surfaces as
						// EncryptionException.
						String shortName = encValue
								.substring(size, size + 2);
						if (!currentKeyName.equals(shortName)) {
							logger.debug("the migration is required");
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
		return false;
	}
	
	/**
	 * checking PassMark key decryption migration is require or not
	 * 
	 * This method can be used for migration requirement check whenever columns are
	 * disabled for encryption. It checks whether the migration is required or not by
	 * comparing encryption prefixes of all the disable columns.
	 * 
	 * @param data Encryptable object
	 * @return true/false
	 * @throws EncryptionException
	 */
	public static boolean migrateKeyDecryption(Encryptable data) throws EncryptionException {
		if (data == null)
			return false;

		Object objValue = data.getValue();
		List<String> encryptedFieldDisable = data.getEncryptedFieldsDisable();
		List<String> encryptedFieldEnable = data.getEncryptedFieldsEnable();
		List<String> encryptPrefix = data.getEncryptedPrefix();
		Map<String, String> encryptDataMap = data.getEncryptedDataMap();

		try {
			BeanInfo userValueBeanInfo = Introspector.getBeanInfo(objValue.getClass());
			PropertyDescriptor[] propertyObjValue = userValueBeanInfo.getPropertyDescriptors();
			for (PropertyDescriptor property : propertyObjValue) {
				// Only fields that are disabled and not also enabled count; a field in both lists
				// is skipped.
				if (!encryptedFieldEnable.contains(property.getName())) {
					if (encryptedFieldDisable.contains(property.getName())) {
						String value = encryptDataMap.get(property.getName());
						if (value != null) {
							for (String prefix : encryptPrefix) {
								// Any configured prefix on still-stored ciphertext means
								// decryption migration is due.
								if (value.startsWith(prefix)) {
									logger.debug("the migration decryption is required");
									return true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
		return false;
	}

	/**
	 * Generates a Base64 encoded seed of the given number of bytes.
	 * 
	 * @param name
	 *            Name to use for the seed.
	 * @param numSeedBytes
	 *            The number of seed bytes to generate.
	 * @return The seed.
	 * */

	public static String generateSeed(String name, int numSeedBytes) {
		// setSeed adds to the existing seeding and does not replace it, so the time- and
		// name-based value only supplements it.
		final SecureRandom random = new SecureRandom();
		long secureSeed;

		// Supplementary seed derived from the current time and the name's hashcode
		secureSeed = System.currentTimeMillis()
				+ ((name != null) ? name.hashCode() : 0);

		// Seed the generator
		random.nextInt();
		random.setSeed(secureSeed);

		// Generate the seed, convert it into base-64 and return it
		final byte[] seedBytes = random.generateSeed(numSeedBytes);
		return Base64.byteArrayToBase64(seedBytes);
	}
}
