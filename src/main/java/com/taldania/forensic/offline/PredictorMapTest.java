/*
 * Lists the public setter names of an AuthRiskResult and then a ScorelessRiskResult, and checks
 * each name against PredictorMnemonicMap. For each class, main gathers the sorted setter names,
 * prints them, then passes the same list to testPredictorMap. That method prints each mapped name
 * with its mnemonic on standard output, and each unmapped name marked *null* on standard error.
 */
package com.taldania.forensic.offline;

import com.taldania.api.AuthRiskResult;
import com.taldania.api.ScorelessRiskResult;
import com.taldania.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dumps the setters of the risk result classes and shows the
 * predictor mnemonic each of them maps to.
 */
public class PredictorMapTest {
	
	private static String version = Utils.getVersion();

	public static void main(String[] args) {
		List methods = null;
		
		AuthRiskResult auth = new AuthRiskResult();
		try {
			methods = PredictorMapTest.dumpSetters(auth);
			PredictorMapTest.dumpFields(auth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("<-------------------Setters------------------->");
		for (int i=0; i<methods.size(); i++) {
			System.out.println(methods.get(i));
		}
		System.out.println("<-------------------Mapped Methods------------------->");
		PredictorMapTest.testPredictorMap(methods);
    	
		methods.clear();
		
		ScorelessRiskResult scoreless = new ScorelessRiskResult();
		try {
			methods = PredictorMapTest.dumpSetters(scoreless);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("<-------------------Setters------------------->");
		for (int i=0; i<methods.size(); i++) {
			System.out.println(methods.get(i));
		}
		System.out.println("<-------------------Mapped Methods------------------->");
		PredictorMapTest.testPredictorMap(methods);
	}
    
    public static List dumpFields(Object obj) throws Exception {
	    Class cls = obj.getClass();
	    ArrayList fieldList = new ArrayList(100);

	    // getDeclaredFields returns fields of any access level declared in this class only, with
	    // none inherited, and the names are printed unsorted, in the order reflection returns
	    // them.
	    Field fields[] = cls.getDeclaredFields();
	    for (int i = 0; i < fields.length; i++) {
	      System.out.println(fields[i].getName());
	      fieldList.add(fields[i].getName());
	    }
	    return fieldList;
    }
    
    public static List dumpGetters(Object obj) throws Exception {
	    Class cls = obj.getClass();
	    ArrayList methodList = new ArrayList(100);

	    // getMethods returns only public methods, inherited ones included, in no fixed order, so
	    // the array is sorted with Utils.MethodNameComparator to keep the output stable from run
	    // to run.
	    Method methods[] = cls.getMethods();
	    Arrays.sort(methods, new Utils.MethodNameComparator());
	    for (int i = 0; i < methods.length; i++) {
	    	if ( (methods[i].getName().startsWith("is")) || (methods[i].getName().startsWith("get")) ) {
	    		methodList.add(methods[i].getName());
	    	}
	    }
	    return methodList;
    }
    
    public static List dumpSetters(Object obj) throws Exception {
	    Class cls = obj.getClass();
	    ArrayList methodList = new ArrayList(100);

	    Method methods[] = cls.getMethods();
	    Arrays.sort(methods, new Utils.MethodNameComparator());
	    for (int i = 0; i < methods.length; i++) {
	    	// This is a prefix test only: any public method whose name begins with "set" is kept,
	    	// and overloaded setters add the same name more than once.
	    	if ( methods[i].getName().startsWith("set") ) {
				methodList.add(methods[i].getName());
	    	}
	    }
	    return methodList;
    }
    
    public static void testPredictorMap(List methods ) {
    	String entry;
		for (int i=0; i<methods.size(); i++) {
			// A null here means the setter name is not a key in the map; such names go to standard
			// error so the gaps stand out from the mapped lines.
			entry = PredictorMnemonicMap.getMnemonic((String)methods.get(i));
			if ( entry != null ) {
				System.out.println((String)methods.get(i)+" = "+entry);
			} else {
				System.err.println((String)methods.get(i)+" = *null*");
			}
		}
    }
}
