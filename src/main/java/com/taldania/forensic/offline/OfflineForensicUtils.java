/*
 * Static helpers that render string lists as HTML fragments, collect a bean's is/get method names
 * by reflection, print request parameters to standard output and register Integer converters with
 * Commons BeanUtils once. listToTable and toSelect both skip names found in an optional ignore
 * list.
 */
package com.taldania.forensic.offline;

import com.taldania.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.beanutils.converters.IntegerConverter;

public class OfflineForensicUtils {
	
	private static boolean convertersInitialized = false;
		
	/**
	 * Writes one label cell and one input cell per kept name and closes a row each time rowcount
	 * reaches columns; with 5 names and 2 columns, the rows hold 2, 2 and 1 names.
	 */
	public static String listToTable(List names, List ignore, int columns){
		
		
		StringBuffer output = new StringBuffer();
		
		
		output.append("<table style=\"text-align: left; background-color: rgb(255, 243, 196); width: 100%;" +
				" border: 1px solid red; frame: box; cellpadding=\"2\" cellspacing=\"2\"><tbody>");
		
		int rowcount = 0;

		
		
		for (int i=0; i< names.size(); i++){
			String name = (String)names.get(i);
			// A null ignore list skips nothing.
			if (ignore != null){if (ignore.contains(name)) continue;}
			
			if (rowcount == 0)
				output.append("<tr>");
			
			
			output.append("<td>");
			output.append(name);
			output.append("</td>");

			
			output.append("<td>");
			output.append("<input ");
			output.append(">");
			output.append("</td>");
			
			rowcount++;
			
			if (rowcount == columns){
				rowcount = 0;
				output.append("</tr>");
			}
			
			
		}			
		
		output.append("</tbody></table><br>");
		
		return output.toString();
		
	}

	/**
	 * Builds a select element named selname with one option per kept name, using the name as both
	 * value and label.
	 */
	public static String toSelect(List names, List ignore, String selname){
		
				
		StringBuffer output = new StringBuffer();
		
		
		output.append("<select name=\"" + selname + "\">");
		
		
		for (int i=0; i< names.size(); i++){
			String name = (String)names.get(i);
			// The name is printed before the ignore check, so ignored names are printed too.
			System.out.println(name);
			if (ignore != null){if (ignore.contains(name)) continue;}
			
			output.append( "<option value=\"" + name + "\">" + name);
			
			
		}			
		
		output.append("</select>");
		
		return output.toString();
		
	}
	
	public static ArrayList listAccessorNames(Object obj) throws Exception {

		Class cls = obj.getClass();

		ArrayList list = new ArrayList();
		// getMethods includes public inherited methods, so names such as getClass appear, and
		// overloaded methods give repeated names; sorting fixes the order of the returned names.
		Method[] methods = cls.getMethods();
		
		Arrays.sort(methods, new Utils.MethodNameComparator());
		
		
		
		for (int i = 0; i < methods.length; i++) {
			System.out.println(cls.getName() + " - " + methods[i].getName());
			
			if (methods[i].getName().startsWith("is") ||
					methods[i].getName().startsWith("get")){
				
				list.add( methods[i].getName() );
			}
		}
		

		return list;

	}
	
	public static void dumpParamMap(HttpServletRequest request){
		Map in = request.getParameterMap();
		
		int mapsize = in.size();
		
	      Iterator keyValuePairs1 = in.entrySet().iterator();
	      // The loop runs mapsize times with next() and no hasNext() check; servlet parameter map
	      // values are String arrays.
	      for(int i = 0; i < mapsize; i++)
	      {
	         Map.Entry entry = (Map.Entry) keyValuePairs1.next();
	         String key = (String)entry.getKey();
	         Object value = entry.getValue();
	         System.out.println(key + " -- " + value.toString());
	      }
		
		
	}
	
	/**
	 * Appends attribute='value' followed by a space; for example, name and x give name='x' with a
	 * trailing space.
	 */
	public static void appendAttribute( StringBuffer in, String attribute, String value){
		
		in.append(attribute);
		in.append("='");
		in.append(value);
		in.append("' ");
		
	}
	
	
	public static void initConverters(){
		
		// The flag makes repeat calls do nothing; one IntegerConverter instance is registered for
		// both int and Integer targets.
		if (!convertersInitialized){
	    	
			Converter myConverter = 
				new IntegerConverter();
	    	
	    	ConvertUtils.register(myConverter, 
	                int.class);
	    	
	    	ConvertUtils.register(myConverter, 
	                Integer.class);
			
	    	convertersInitialized = true;
		}			
		
		
		
	}
	
	

}
