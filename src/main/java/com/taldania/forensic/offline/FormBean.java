/*
 * Turns a JavaBean class into an HTML form and writes submitted values back into a bean instance
 * through commons-beanutils. The constructors wrap the class in a DynaClass for its property list
 * and the instance in a WrapDynaBean for reading values. toHTMLTable renders one labelled input
 * per property beside any error recorded for it, and the update methods set properties from a
 * parameter map, storing a message for each property that fails. Errors are never cleared on an
 * instance, so a table rendered after a failed update shows them next to the inputs.
 */
package com.taldania.forensic.offline;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.WrapDynaBean;
import org.apache.commons.beanutils.WrapDynaClass;
import org.apache.log4j.Logger;

public class FormBean {
	static final Logger					logger				= Logger
																	.getLogger(FormBean.class
																			.getName());
	private HashMap						errors				= new HashMap();
	private Class						baseClass;
	private DynaClass					dynaClass;
	private Object						baseObj;
	private DynaBean					dynaObj;
	private DynaProperty[]				props;
	/**
	 * Values for the size and maxlength attributes of every input that toHTMLTable writes.
	 */
	private int							displayLength		= 10;
	private int							maxLength			= 15;
	
	
	/**
	 * Creates the bean through the class's no-argument constructor; if that fails the error is
	 * logged and baseObj and dynaObj remain null.
	 */
	public FormBean(Class targetClass) {
		super();
		this.baseClass = targetClass;
		dynaClass = WrapDynaClass.createDynaClass(baseClass);
		props = dynaClass.getDynaProperties();
		try {
			baseObj = targetClass.newInstance();
			dynaObj = new WrapDynaBean(baseObj);
		} catch (Exception e) {
			logger.error("Could not create " + dynaClass.getName(),e);
		}
	}
	
	/**
	 * Wraps an existing object; the property list comes from targetClass, not from the object
	 * itself.
	 */
	public FormBean(Class targetClass, Object targetObj) {
		super();
		this.baseObj = targetObj;
		dynaObj = new WrapDynaBean(baseObj);
		this.baseClass = targetClass;
		dynaClass = WrapDynaClass.createDynaClass(baseClass);
		props = dynaClass.getDynaProperties();
	}

	/**
	 * Sorts props in place by name, so later updates walk them in that order too. Properties in
	 * ignore, starting with prefix or ending with suffix use no cell; each other one takes three
	 * cells (name, input, error), and a row closes after columns properties, so columns 2 gives
	 * six cells per row.
	 */
	public String toHTMLTable(List ignore, String prefix, String suffix, int columns) {
		Arrays.sort(props, new DynaPropertyNameComparator());
		StringBuffer output = new StringBuffer();
		output.append("<table style=\"text-align: left; background-color: rgb(255, 243, 196); width: 100%; border: 1px solid red; frame: box; "
				+ "cellpadding=\"2\" cellspacing=\"2\"><tbody>");
		int rowcount = 0;
		for(int i = 0;i < props.length;i++) {
			String prop = props[i].getName();
			if(ignore != null && ignore.contains(prop)) {
				continue;
			}
			if(prefix != null && prop.startsWith(prefix)) {
				continue;
			}
			if(suffix != null && prop.endsWith(suffix)) {
				continue;
			}
			if(rowcount == 0) {
				output.append("<tr>");
			}
			output.append("<td>");
			output.append(prop);
			output.append("</td>");
			output.append("<td>");
			output.append("<input ");
			OfflineForensicUtils.appendAttribute(output, "name", prop);
			if(dynaObj.get(prop) != null) {
				OfflineForensicUtils.appendAttribute(output, "value", dynaObj.get(prop).toString());
			}
			OfflineForensicUtils.appendAttribute(output, "size", displayLength + "");
			OfflineForensicUtils.appendAttribute(output, "maxlength", maxLength + "");
			output.append(">");
			output.append("</td>");
			output.append("<td class='error'>");
			if(errors.containsKey(prop)) {
				output.append(escapeHtml(errors.get(prop).toString()));
			}
			output.append("&nbsp;</td>");
			rowcount++;
			if(rowcount == columns) {
				rowcount = 0;
				output.append("</tr>");
			}
		}
		output.append("</tbody></table><br>");
		return output.toString();
	}

	// error texts may contain submitted values, so they are escaped before going into the page
	private static String escapeHtml(String text) {
		// One pass over the input, so an ampersand added by an earlier replacement is never
		// escaped again; "a<b" becomes "a&lt;b".
		StringBuffer escaped = new StringBuffer(text.length());
		for(int i = 0;i < text.length();i++) {
			char c = text.charAt(i);
			switch(c) {
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '&': escaped.append("&amp;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Visits every property of the class, not only the keys present, so a missing key passes null
	 * to BeanUtils.setProperty and records "Null value" if that fails. The error text reads
	 * element 0 of the value as a String array, the form servlet parameter maps hold. Returns
	 * false if any property failed while the rest are still set.
	 */
	public boolean updateValue(final Map in) {
		OfflineForensicUtils.initConverters();
		boolean updated = true;
		for(int i = 0;i < props.length;i++) {
			String key = props[i].getName();
			Object value = in.get(key);
			try {
				BeanUtils.setProperty(baseObj,key,value);
			} catch (Exception e) {
				if(value != null) {
					errors.put(key,"Value of " + key + " may not be '" + ((String[])value)[0].toString() + "'");
					logger.info("Error on: "+key);
				} else {
					errors.put(key,"Null value");
				}
				updated = false;				
			}					
		}
		return updated;
	}

	/**
	 * Only map keys naming a property are applied, so absent parameters leave properties unchanged
	 * and unknown keys are ignored.
	 */
	public boolean doUpdate(final Map in) {
		OfflineForensicUtils.initConverters();
		boolean updated = true;
		int mapsize = in.size();
		Iterator entries = in.entrySet().iterator();
		for(int i = 0;i < mapsize;i++) {
			Map.Entry entry = (Map.Entry) entries.next();
			String key = (String) entry.getKey();
			if(!isFormProperty(key)) {
				continue;
			}
			Object value = entry.getValue();
			try {
				BeanUtils.setProperty(baseObj,key,value);
			} catch (Exception e) {
				if(value != null) {
					errors.put(key,"Value of " + key + " may not be '" + ((String[])value)[0].toString() + "'");
					logger.info("Error on: "+key);
				} else {
					errors.put(key,"Value may not be null");
				}
				updated = false;				
			}					
		}
		return updated;
	}

	private boolean isFormProperty(String key) {
		if(key == null) {
			return false;
		}
		for(int i = 0;i < props.length;i++) {
			if(key.equals(props[i].getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Delegates to doUpdate, so a request sets only the parameters it carries.
	 */
	public boolean updateValue(final HttpServletRequest  request) {
		final Map in = request.getParameterMap();
		return doUpdate(in);
	}
	
	public static final class DynaPropertyNameComparator implements Comparator
    {
        /**
         * Ordering by String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
         */
        public int compare(Object o1, Object o2) {
		DynaProperty firstProp = (DynaProperty)o1;
		DynaProperty secondProp = (DynaProperty)o2;
		return firstProp.getName().compareTo(secondProp.getName());
	}
    }

	public int getDisplayLength() {
		return displayLength;
	}

	public void setDisplayLength(int displayLength) {
		this.displayLength = displayLength;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

}
