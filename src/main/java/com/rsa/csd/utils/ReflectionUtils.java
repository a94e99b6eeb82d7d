/*
 * Maps property names to JavaBean getter and setter names, reads and writes properties through
 * those public methods (including dot-separated paths), gathers fields across a class's superclass
 * and interface hierarchy, and reads or writes fields by name past access checks. The name
 * builders feed every method lookup, and getPropertyType gives setProperty its parameter type.
 * Failures surface as IllegalArgumentException carrying the cause's text.
 */
package com.rsa.csd.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReflectionUtils {
	private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

	public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
	private static final String GET_METHOD_PREFIX = "get";
	private static final String SET_METHOD_PREFIX = "set";

	/**
	 * "name" and "getName" both give "setName", while "setName" is returned unchanged. The prefix
	 * test is literal, so "settle" is taken as already prefixed. An empty name makes charAt(0)
	 * throw.
	 */
	public static String generateSetMethodSignature(String memberName) {
		if (memberName.startsWith(SET_METHOD_PREFIX))
			return memberName;
		else if (memberName.startsWith(GET_METHOD_PREFIX))
			return SET_METHOD_PREFIX + memberName.substring(3);
		else
			return SET_METHOD_PREFIX + Character.toUpperCase(memberName.charAt(0)) + memberName.substring(1);
	}

	/**
	 * Mirrors generateSetMethodSignature: "name" and "setName" both give "getName".
	 */
	public static String generateGetMethodSignature(String memberName) {
		if (memberName.startsWith(GET_METHOD_PREFIX))
			return memberName;
		else if (memberName.startsWith(SET_METHOD_PREFIX))
			return GET_METHOD_PREFIX + memberName.substring(3);
		else
			return GET_METHOD_PREFIX + Character.toUpperCase(memberName.charAt(0)) + memberName.substring(1);

	}

	/**
	 * The setter is found by the getter's return type, so a public getter must exist alongside a
	 * setter taking exactly that type. Never returns false: any failure, including a null target,
	 * throws IllegalArgumentException.
	 */
	public static boolean setProperty(String propertyName, Object targetObject, Object propertyValue) {
		try {
			Method setMethod = targetObject.getClass().getMethod(generateSetMethodSignature(propertyName), new Class[] { getPropertyType(propertyName, targetObject.getClass()) });
			setMethod.invoke(targetObject, new Object[] { propertyValue });

			return true;
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Failed to set property type: " + e);
		}
	}

	public static Class getPropertyType(String propertyName, Class targetObjectClass) {
		try {
			Method method = targetObjectClass.getMethod(generateGetMethodSignature(propertyName), EMPTY_CLASS_ARRAY);
			Class returnValue = method.getReturnType();

			return returnValue;
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Failed to get property type: " + e);
		}
	}
	
	/**
	 * Resolves a dot-separated property path by calling the getters one after another.
	 */
	public static Object getProperty(String propertyName, Object targetObject) {
		try {
			int beginIndex = 0;
			int endIndex = propertyName.indexOf(".");
			Object currentValue = targetObject;

			// For "a.b.c", segment "a" calls getA() and beginIndex becomes 2. Segment "b" then
			// calls getB(), and with no dot left "c" is kept for the final getter below. A null
			// intermediate value stops the walk, and the method returns null.
			while (endIndex != -1 && currentValue != null) {
				String tempPropName = propertyName.substring(beginIndex, endIndex);
				Method method = currentValue.getClass().getMethod(generateGetMethodSignature(tempPropName), EMPTY_CLASS_ARRAY);

				currentValue = method.invoke(currentValue, EMPTY_OBJECT_ARRAY);
				beginIndex = endIndex + 1;
				endIndex = propertyName.indexOf(".", beginIndex);
			}

			if (currentValue == null)
				return null;

			String finalPropName = propertyName.substring(beginIndex);
			Method method = currentValue.getClass().getMethod(generateGetMethodSignature(finalPropName), EMPTY_CLASS_ARRAY);

			return method.invoke(currentValue, EMPTY_OBJECT_ARRAY);
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Failed to get property: " + e);
		}
	}

	/**
	 * Includes private fields and interface constants. The order follows HashSet iteration over
	 * the types, so it is not fixed.
	 */
	public static Field[] getAllFields(Class clazz) {
		Field[] fields;
		List allFields = new ArrayList();

		for (Iterator superIterator = getAllSupers(clazz).iterator(); superIterator.hasNext();) {
			Class superClass = (Class) superIterator.next();

			fields = superClass.getDeclaredFields();

			for (int i = 0; i < fields.length; i++)
				allFields.add(fields[i]);
		}

		return (Field[]) (Field[]) allFields.toArray(new Field[allFields.size()]);
	}

	/**
	 * The Set keeps each type once when an interface is reached by several paths. A null class,
	 * reached past Object or above an interface, ends the recursion.
	 */
	private static Set getAllSupers(Class clazz) {
		Set result = new HashSet();

		if (clazz != null) {
			result.add(clazz);
			result.addAll(getAllSupers(clazz.getSuperclass()));

			Class[] interfaceClasses = clazz.getInterfaces();

			for (int i = 0; i < interfaceClasses.length; i++)
				result.addAll(getAllSupers(interfaceClasses[i]));
		}

		return result;
	}

	/**
	 * A Class argument reads a static field, and any other object reads its instance field. The
	 * first name match in getAllFields order wins, so same-named fields across the hierarchy give
	 * no fixed choice. Returns null when none matches.
	 */
	public static Object getPrivateField(Object object, String name) {
		boolean isStatic = object instanceof Class;

		Field[] fields = getAllFields(isStatic ? (Class) object : object.getClass());

		for (int i = 0; i < fields.length; i++) {
			if (name.equals(fields[i].getName())) {
				fields[i].setAccessible(true);

				try {
					return fields[i].get(isStatic ? null : object);
				}
				catch (IllegalAccessException e) {
					throw new IllegalArgumentException("Failed to get field: " + e);
				}
			}
		}

		return null;
	}

	public static void setPrivateField(Object object, String name, Object value) {
		setPrivateField(object, name, value, false);
	}

	/**
	 * A Class argument targets static fields. The loop does not stop at a match, so every
	 * same-named field in the hierarchy is set, and no match passes silently. isFinal clears the
	 * FINAL bit in the Field's private modifiers before the write.
	 */
	public static void setPrivateField(Object object, String name, Object value, boolean isFinal) {
		boolean isStatic = object instanceof Class;

		Field[] fields = getAllFields(isStatic ? (Class) object : object.getClass());

		for (int i = 0; i < fields.length; i++)
			if (name.equals(fields[i].getName())) {
				fields[i].setAccessible(true);

				try {
					// 	 Remove the final modifier
					if (isFinal) {
						Field modifiersField = Field.class.getDeclaredField("modifiers");

						modifiersField.setAccessible(true);
						modifiersField.setInt(fields[i], fields[i].getModifiers() & ~Modifier.FINAL);
					}

					fields[i].set(isStatic ? null : object, value);
				}
				catch (Exception e) {
					throw new IllegalArgumentException("Failed to get field: " + e);
				}
			}
	}
	
	/**
	 * Only fields declared on the object's runtime class are checked, and isAnnotationPresent sees
	 * only annotations kept at runtime.
	 */
	public static Field[] getAllAnnotationFields(Object obj, Class<? extends Annotation> annotationClass) {
		Class c = obj.getClass();
		Field fields[] = c.getDeclaredFields();
		
		ArrayList<Field> list = new ArrayList<Field>();

		for (int i = 0; i < fields.length; i++) {
			if (fields[i].isAnnotationPresent(annotationClass)) {
			list.add(fields[i]);
			}
		}
		return list.toArray(new Field[list.size()]);
	}
	
	/**
	 * Only fields declared directly on clazz count, and inherited ones are not searched.
	 */
	public static boolean checkAnnotationField(String fieldName, @SuppressWarnings("rawtypes") Class clazz, Class<? extends Annotation> annotationClass){
		@SuppressWarnings("rawtypes")
		Field[] fields = clazz.getDeclaredFields();
		for(Field field:fields){
			if(field.getName().equals(fieldName) && field.isAnnotationPresent(annotationClass)){
				return true;
			}
		}
		return false;
	}
	
}
