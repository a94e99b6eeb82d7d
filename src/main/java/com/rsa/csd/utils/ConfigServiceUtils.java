package com.rsa.csd.utils;

import com.rsa.csd.config.IGenConfigAnnotation;
import com.rsa.csd.config.IGenConfigContextAware;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflection helper that collects annotated getter values into a map.
 */
public class ConfigServiceUtils {

	/**
	 * Builds config service parameters from the methods of the bean class that
	 * carry the {@link IGenConfigAnnotation}, keyed by the annotation name.
	 * 
	 * @param bean
	 *            bean the annotated methods are invoked on
	 * @param clazz
	 *            class whose methods are inspected
	 * @return parameter map.
	 * @throws Exception
	 *             - Reflection related exceptions thrown
	 */
	public static Map<String, Object> getParams(IGenConfigContextAware bean, Class<? extends IGenConfigContextAware> clazz)
			throws Exception {

		Map<String, Object> params = new HashMap<String, Object>();

		// Covers inherited public methods as well, so annotations on superclasses count too.
		BeanInfo beanInfo = Introspector.getBeanInfo(clazz);

		for (MethodDescriptor methodDescriptor : beanInfo.getMethodDescriptors()) {

			Method method = methodDescriptor.getMethod();

			IGenConfigAnnotation ga = method.getAnnotation(IGenConfigAnnotation.class);

			if (ga != null) {
				// Calls each annotated method with no arguments, so annotated methods must take
				// none. Duplicate names keep whichever method is seen last, and introspection
				// order is not fixed.
				params.put(ga.Name(), method.invoke(bean));
			}
		}

		return params;
	}
}
