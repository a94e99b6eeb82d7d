/*
 * Compares a previous and a current HTTP user agent and records how they differ as flags and
 * counts held in instance fields. analyze reads both strings from a ForensicFactSet, runs
 * analyzeHeaders and writes back one boolean header_match fact. analyzeHeaders splits each string
 * into tokens with parseUAS and pairs tokens that name the same OS or browser keyword in
 * checkDiffs to detect type matches, mismatches and version moves. checkDiffs then sorts leftover
 * tokens into flavors, spyware, additional components or morphs. Every step writes the shared
 * fields, and populateInfo snapshots them into a HeaderAnalyzerInfo, so a reused instance keeps
 * earlier flags unless clearfields runs first.
 */
package com.taldania.forensic;

import com.taldania.forensic.logging.ForensicLogData;
import com.taldania.utils.AppContext;
import com.rsa.csd.api.events.Event;
import com.rsa.csd.api.forensic.ForensicFactSet;
import com.rsa.csd.api.forensic.facts.BooleanFact;
import com.rsa.csd.api.forensic.facts.StringFact;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HeaderAnalyzer extends ForensicAnalyzerAdapter {

	/**
	 * Result flags of the latest analysis, raised by the check method of similar name; clearfields
	 * resets all of them and the three counts below.
	 */
	protected boolean exactMatch=false;
	protected boolean orderDifference=false;
	protected boolean addComp=false;
	protected boolean multipleBrowserFlavors=false;
	protected boolean productMorphs=false;
	protected boolean OSUpgrade=false;
	protected boolean OSDowngrade=false;
	protected boolean browserUpgrade=false;
	protected boolean browserDowngrade=false;
	protected boolean OSMisMatch=false;
	protected boolean BrowserMisMatch=false;
	protected boolean spyware=false;
	protected boolean match=false;
	protected boolean OSTypeMatch=false;
	protected boolean BrowserTypeMatch=false;
	protected boolean MissingBrowser=false;
	protected boolean MissingOS=false;
	/** Number of tokens present in only one of the two user agents */
	protected int tokenDistance=0;
	/** Number of differing tokens that could not be
	 * classified */
	protected int unknownDistance=0;
	/** Number of differing tokens recognised
	 * as spyware */
	protected int spywareCount=0;
	/**
	 * Keywords are lowercase substrings and every check lowercases the token before indexOf, so
	 * matching is case-insensitive and partial: 'windows' matches 'Windows NT 5.1'.
	 */
	private static String [] operatingSystems = {"windows","unix","linux","os x"};
	private static String [] browsers = {"msie","firefox","safari","netscape","camino","debian","applewebkit"};
	private static String [] morphs = {"{","}","rv","v5m"};
	/**
	 * 'netscape' is also in browsers, but the leftover pass in checkDiffs tests flavors first, so
	 * such a leftover token counts as a flavor.
	 */
	private static String [] browserFlavors = {"yplus","aol","money","tablet pc","netscape","r1","msn","sbcydsl","spinway","active content","media center pc","hotbar"};
	private static String [] additionalComponents = {"sv1",".net","en-","gecko","mplus","hot lingo","ypc","ycomp"};
	/**
	 * Built-in spyware names, consulted by checkSpyware only while spywareList is null.
	 */
	private static String [] offlineSpywareList = {"peoplepal","funweb","spamblocker","bgft","advancedsearch","alexatoolbar","gamebar","grip","mytotalsearch","spamblockerutility","peoplepc","sgrunt","myie","maxt","linkinternet","airf","myway","askbar","avguard","avpersonal","stumbleupon","iebar"};
	/**
	 * Static, so shared by every instance; analyze reloads it from the spywarelist bean on each
	 * call when AppContext is initialized.
	 */
	protected static ForensicList spywareList=null;
	
	public HeaderAnalyzer() {
		super();
	}
	/**
	 * This function analyzes the userAgent
	 */
	public ForensicFactSet analyze(ForensicFactSet twoStrings,Event pendingEvent, ForensicLogData logdata) {
		
		if(AppContext.isInitialized())
			spywareList=(ForensicList)AppContext.getOptionalBean("spywarelist");
				
		// The casts assume both facts are StringFacts; any other fact type throws
		// ClassCastException before analysis starts.
		String previousUserAgent=((StringFact)twoStrings.getFact("device.print.userAgent.previous.value")).getValue();
		String currentUserAgent=((StringFact)twoStrings.getFact("device.print.userAgent.current.value")).getValue();
		
		analyzeHeaders(previousUserAgent, currentUserAgent);
				
		/*
		 * Add match score to the ForensicFactSet
		 */
		twoStrings.putFact(new BooleanFact("unmapped.header_match", match));
		
		return twoStrings;
	}

	public HeaderAnalyzerInfo populateInfo(){
		HeaderAnalyzerInfo info = new HeaderAnalyzerInfoImpl();

		info.setOrderDifference(this.orderDifference);
		info.setAddComp(this.addComp);
		info.setMultipleBrowserFlavors(this.multipleBrowserFlavors);
		info.setProductMorphs(this.productMorphs);
		info.setOSUpgrade(this.OSUpgrade);
		info.setOSDowngrade(this.OSDowngrade);
		info.setBrowserUpgrade(this.browserUpgrade);
		info.setBrowserDowngrade(this.browserDowngrade);
		info.setOSMisMatch(this.OSMisMatch);
		info.setBrowserMisMatch(this.BrowserMisMatch);
		info.setSpyware(this.spyware);
		info.setMatch(this.match);
		info.setOSMatch(this.OSTypeMatch);
		info.setBrowserMatch(this.BrowserTypeMatch);
		info.setMissingBrowser(this.MissingBrowser);
		info.setMissingOS(this.MissingOS);
		info.setTokenDistance(this.tokenDistance);
		info.setUnknownDistance(this.unknownDistance);
		info.setSpywareCount(this.spywareCount);
		info.setExactMatch(this.exactMatch);
		
		return info;
	}
	
	/**
	 * analyzeHeaders never resets these itself, so call this between analyses on a reused
	 * instance.
	 */
	public void clearfields() {
		exactMatch=false;
		orderDifference=false;
		addComp=false;
		multipleBrowserFlavors=false;
		productMorphs=false;
		OSUpgrade=false;
		OSDowngrade=false;
		browserUpgrade=false;
		browserDowngrade=false;
		OSMisMatch=false;
		BrowserMisMatch=false;
		spyware=false;
		match=false;
		OSTypeMatch=false;
		BrowserTypeMatch=false;
		MissingBrowser=false;
		MissingOS=false;
		tokenDistance=0;
		unknownDistance=0;
		spywareCount=0;
	}
	
	//this is the core of weights implementation
	public HeaderAnalyzerInfo analyzeHeaders(String previousUserAgent, String currentUserAgent) {

		// Identical strings skip tokenizing, so only match and exactMatch are set and the
		// distances keep their prior values.
		if(previousUserAgent.equals(currentUserAgent))
		{
			match=true;
			exactMatch=true;
		}
		else
		{
			String[] a=parseUAS(previousUserAgent);
			String[] b=parseUAS(currentUserAgent);

			a=trim(a);
			b=trim(b);
			// A pure reordering (same token count, every previous token present in the current
			// list) sets orderDifference and skips every later check.
			checkOrderDifference(a,b);
			if(!orderDifference)
			{
				// The diffs are new arrays built before checkDiffs nulls entries of a and b, so
				// that nulling does not reach them.
				String[] diff1=getDiffTokens(a,b);
				String[] diff2=getDiffTokens(b,a);
				int[] retVal;
				// Counts tokens absent from the other list in both directions; changing only 'MSIE
				// 6.0' to 'MSIE 7.0' gives 1 + 1 = 2.
				tokenDistance = diff1.length + diff2.length;
				// The pass over the full token lists sets the OS and browser flags and nulls the
				// paired tokens; its counts are not kept.
				checkDiffs(a,b);
			
				// The second pass repeats the pairing on the differing tokens only, which can
				// raise more flags, and its array gives unknownDistance and spywareCount.
				retVal=checkDiffs(diff1,diff2);
				
				unknownDistance = retVal[0];
				spywareCount = retVal[1];
			}
		}
		
		//Populate our HeaderAnalyzerInfo
		populateInfo();
				
		// OS mismatch and upgrades do not fail the verdict; only a browser mismatch, a missing
		// browser or an OS or browser downgrade does. Going from MSIE 6.0 to MSIE 7.0 sets
		// browserUpgrade and stays a match.
		if(BrowserMisMatch == true || MissingBrowser == true || OSDowngrade || browserDowngrade) {
			match=false;
		}
		else {
			match=true;
		}
		
		// This snapshot carries the recomputed match value.
		return populateInfo();
	}

	
	
	

	/**
	 * Tries each token of a against each token of b. A pair that shares an OS or browser keyword
	 * is a type match; versionVelocity grades its version change, and both tokens are nulled, so
	 * each token joins at most one pair. Both arrays are modified in place.
	 */
	public int[] checkDiffs(String[] a,String[] b) {
		for(int i=0;i<a.length;i++) {
			for(int j=0;j<b.length;j++) {
				if(checkOSMatch(a[i],b[j])) 
				{
					OSTypeMatch=true;
					OSMisMatch=false;
					if(versionVelocity(a[i],b[j])>0) OSUpgrade=true;
					else if(versionVelocity(a[i],b[j])<0) OSDowngrade=true;
					a[i]=null;
					b[j]=null;
				} else 
				{
					if(checkOSMisMatch(a[i],b[j]))
					{
						// A mismatch is recorded only while no OS pair has matched, and a later
						// match clears it, so one matching pair outweighs any number of
						// mismatching ones.
						if(!OSTypeMatch) OSMisMatch=true;
					}
				}
				if(checkBrowserMatch(a[i],b[j])) {
						BrowserTypeMatch=true;
						BrowserMisMatch=false;
						if(versionVelocity(a[i],b[j])>0) browserUpgrade=true;
						else if(versionVelocity(a[i],b[j])<0) browserDowngrade=true;
						a[i]=null;
						b[j]=null;
				} else 
				{
					if(checkBrowserMisMatch(a[i],b[j]))
					{
						if(!BrowserTypeMatch) BrowserMisMatch=true;
					}
				}

			}
		}
		// Missing means no pair named a known browser on both sides, including the case where only
		// one string has a browser token.
		if(!BrowserTypeMatch && !BrowserMisMatch) MissingBrowser=true;
		if(!OSTypeMatch && !OSMisMatch) MissingOS=true;
		
		// Each leftover token lands in at most one category, since a hit nulls it and every later
		// check returns false for null. This local shadows the spywareCount field, which
		// analyzeHeaders sets from the returned array.
		int spywareCount=0;
		for(int i=0;i<a.length;i++) {
			if(checkBrowserFlavors(a[i])) a[i]=null;
			if(checkSpyware(a[i])) {
				a[i]=null;
				spywareCount=spywareCount+1;
			}
			if(checkAdditionalComponents(a[i])) a[i]=null;
			if(removeExtraBrowser(a[i])) a[i]=null;
			if(removeExtraOS(a[i])) a[i]=null;
			if(removeMorph(a[i])) a[i]=null;

		}
		
		for(int j=0;j<b.length;j++) {
			if(checkBrowserFlavors(b[j])) b[j]=null;
			if(checkSpyware(b[j])) {
				b[j]=null;
				spywareCount=spywareCount+1;
			}			
			if(checkAdditionalComponents(b[j])) b[j]=null;
			if(removeExtraBrowser(b[j])) b[j]=null;
			if(removeExtraOS(b[j])) b[j]=null;
			if(removeMorph(b[j])) b[j]=null;
		}

		// Tokens still non-null matched no category; for example 'SV1' is absorbed as an
		// additional component and is not counted here.
		int unknownCount = 0;
		for(int i=0;i<a.length;i++) if(a[i]!=null) unknownCount++;
		for(int i=0;i<b.length;i++) if(b[i]!=null) unknownCount++;
				
		// Index 0 is the unknown count and index 1 the spyware count.
		int rVal[]=new int[] {unknownCount,spywareCount};
		
		return rVal;

	}
	
	/**
	 * Builds a new array one longer with e appended; a is left as it was.
	 */
	public String[] addElement(String[] a, String e) {
		//new array
		ArrayList arr=new ArrayList();
		for(int i=0;i<a.length;i++)
		{
			arr.add(a[i]);
		}
		arr.add(e);
		return (String[])arr.toArray(new String[a.length+1]);	
	}


	public boolean checkBrowserFlavors(String a) {
			if(a!=null)
			{
				for(int i=0;i<browserFlavors.length;i++)
				{
					if (a.toLowerCase().indexOf(browserFlavors[i])!=-1)
					{
						multipleBrowserFlavors = true;
						return true;
					}
				}
			}
			return false;
	}
	
	
	/**
	 * Uses the configured spywareList when loaded, otherwise the built-in list; both sides are
	 * lowercased, so list entries may be in any case, and the first hit raises spyware.
	 */
	public boolean checkSpyware(String a) {
		if(spywareList!=null) {
			if(a!=null)
			{
				ListIterator slIt=spywareList.getListedEntries().listIterator();
					while(slIt.hasNext()) {
						String spyName=(String) slIt.next();
						if(a.toLowerCase().indexOf(spyName.toLowerCase())!=-1)
						{
							spyware = true;
							return true;
						}
					}
			
			}
		}
		else {
			if(a!=null)
			{
				for(int i=0;i<offlineSpywareList.length;i++)
				{
					if (a.toLowerCase().indexOf(offlineSpywareList[i].toLowerCase())!=-1)
					{
						spyware = true;
						return true;
					}
				}
			}			
		}
		return false;
	}		

	/**
	 * Sets no flag; checkDiffs uses it to drop a leftover browser token from the unknown count.
	 */
	public boolean removeExtraBrowser(String a) {
		if(a!=null)
		{
			for(int i=0;i<browsers.length;i++)
			{
				if (a.toLowerCase().indexOf(browsers[i])!=-1)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The OS counterpart of removeExtraBrowser, likewise setting no flag.
	 */
	public boolean removeExtraOS(String a) {
		if(a!=null)
		{
			for(int i=0;i<operatingSystems.length;i++)
			{
				if (a.toLowerCase().indexOf(operatingSystems[i])!=-1)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean checkAdditionalComponents(String a) {
		if(a!=null)
		{
			for(int i=0;i<additionalComponents.length;i++)
			{
				if (a.toLowerCase().indexOf(additionalComponents[i])!=-1)
				{
					addComp = true;
					return true;
				}
			}
		}	
		return false;
	}
	
	/**
	 * Trims in place and returns the same array; entries must be non-null.
	 */
	public String[] trim(String[] a) {
		for(int i=0;i<a.length;i++)
			a[i]=a[i].trim();
		return a;
	}

	/**
	 * Pipe-separated flag summary; the counts and exactMatch are left out.
	 */
	public String outputFields() {
		String tempRet = "| match: " + match +
					"| browserTypeMatch: " + BrowserTypeMatch +
					"| OSTypeMatch: " + OSTypeMatch +
					"| missingBrowser: " + MissingBrowser +
					"| missingOS: " + MissingOS +
					"| orderDifference: " + orderDifference +
					"| additionalComponents: " + addComp +
					"| multipleBrowserFlavors: " + multipleBrowserFlavors +
					"| productMorphs: " + productMorphs +
					"| OSUpgrade: " + OSUpgrade +
					"| OSDowngrade: " + OSDowngrade +
					"| browserUpgrade: " + browserUpgrade +
					"| browserDowngrade: " + browserDowngrade +
					"| OSMisMatch: " + OSMisMatch +
					"| BrowserMisMatch: " + BrowserMisMatch +
					"| Spyware: " + spyware;

			return tempRet;
		}	

	
	//Test operating systems for mismatch
	public boolean checkOSMisMatch(String a, String b) {
		// True when each token names some OS keyword but none is shared, as with 'Windows NT 5.1'
		// against 'Linux i686'.
		if(a!=null && b!=null)
		{
			boolean s1Flag=false;
			boolean s2Flag=false;
			for(int i=0;i<operatingSystems.length;i++)
			{
				if (a.toLowerCase().indexOf(operatingSystems[i])!=-1) s1Flag=true;
				if (b.toLowerCase().indexOf(operatingSystems[i])!=-1) s2Flag=true;
			}
			if(!checkOSMatch(a,b) && s1Flag && s2Flag) return true;
		}
		return false;
	}

	//Test operating systems for match
	public boolean checkOSMatch(String a, String b) {
		// Only the keyword must agree, not the version, so 'Windows 98' and 'Windows NT 6.0'
		// match.
		if(a!=null && b!=null)
		{
			for(int i=0;i<operatingSystems.length;i++)
			{
				if (a.toLowerCase().indexOf(operatingSystems[i].toLowerCase())!=-1 && b.toLowerCase().indexOf(operatingSystems[i].toLowerCase())!=-1)
					return true;
				
			}
		}
		return false;
	}
	

	public boolean checkBrowserMatch(String a, String b) {
		if(a!=null && b!=null)
		{
			for(int i=0;i<browsers.length;i++)
			{
				if (a.toLowerCase().indexOf(browsers[i].toLowerCase())!=-1 && b.toLowerCase().indexOf(browsers[i].toLowerCase())!=-1)
				{
					return true;
				}
			}
		}
			return false;
	}
	

	public boolean checkBrowserMisMatch(String a, String b) {
		if(a!=null && b!=null)
		{
			boolean s1Flag=false;
			boolean s2Flag=false;
			for(int i=0;i<browsers.length;i++)
			{
				if (a.toLowerCase().indexOf(browsers[i])!=-1) s1Flag=true;
				if (b.toLowerCase().indexOf(browsers[i])!=-1) s2Flag=true;
			}
			if(!checkBrowserMatch(a,b) && s1Flag && s2Flag) return true;
		}
		return false;
	}


	//Compare the version numbers of two tokens; positive means an upgrade from a to b
	public int versionVelocity(String a, String b) {
		if(a!=null && b!=null)
		{
			String ffVer1="0";
			String ffVer2="0";
			int start=0;
			int end=0;
			Pattern p;
			Matcher m;
			
			p=Pattern.compile("([0-9]*\\.+)([0-9]+\\.*)*");
			m=p.matcher(a);
			boolean ffVersion=m.find();
			if(ffVersion)
			{
				start=m.start(0);
				end=m.end(0);
				ffVer1=a.substring(start,end).trim();
				
				m=p.matcher(b);
				ffVersion=m.find();
				if(ffVersion)
				{
					
					start=m.start(0);
					end=m.end(0);
					
					ffVer2=b.substring(start,end).trim();
					ffVer1=ffVer1.replaceAll("(\\.)","");
					ffVer2=ffVer2.replaceAll("(\\.)","");
					// Padding compares digits by position: 5.1 against 5.12 becomes 510 against
					// 512, a difference of 2.
					if(ffVer1.length()-ffVer2.length()!=0)
					{
						if(ffVer1.length()>ffVer2.length()) 
						{
							//1 is greater length
							StringBuffer sb=new StringBuffer(ffVer2);
							for(int i=0;i<ffVer1.length()-ffVer2.length();i++)
								sb.append("0");
							ffVer2=sb.toString();
						} 
						else 
							if(ffVer2.length()>ffVer1.length()) 
							{
								StringBuffer sb=new StringBuffer(ffVer1);
								for(int i=0;i<ffVer2.length()-ffVer1.length();i++)
									sb.append("0");
								ffVer1=sb.toString();								
							}
					}
					return numericVersion(ffVer2) - numericVersion(ffVer1);
				}
				else return 0;
			}
			else return 0;
		}
		return 0;
	}
	

	
	/**
	 * Any parse failure, including digit strings beyond the int range, yields 0.
	 */
	public int numericVersion(String version) {
		int ret = 0;
		try {
			ret = Integer.parseInt(version);
		} catch (Exception ui) {
		}
		return ret;	
	}
	
	/**
	 * Both entries come from the same scan: the trimmed text before the first digit of s, which is
	 * empty when s has no digit or starts with one.
	 */
	public String[] getCharacterSubset(String s, String match) {
		int br = 0;
		String f = 	"";
		String f2 = "";		
		for(int i=0;i<s.length();i++) {
			String x = s.substring(i,i+1);
			try {
				Integer.parseInt(x);
				br = i;
				i = s.length(); 
			} catch (Exception e) {}
		}
		f = s.substring(0,br).trim();
		br = 0;
		for(int i=0;i<s.length();i++) {
			String x = s.substring(i,i+1);
			try {
				Integer.parseInt(x);
				br = i;
				i = s.length(); 
			} catch (Exception e) {}
		}
		f2 = s.substring(0,br).trim();
		String [] ret = new String [2];
		ret[0] = f;
		ret[1] = f2;
		return ret;
	}

	/**
	 * Returns, in order, each token of a that equals no token of b; a repeated token appears once
	 * per occurrence, and entries must be non-null.
	 */
	public String[] getDiffTokens(String[] a, String[] b) {
		ArrayList misMatches = new ArrayList();
		for(int i=0;i<a.length;i++) {
			boolean match = false;
			for(int j=0;j<b.length;j++) {
				if(a[i].equals(b[j])) {
					match = true;
				}
			}
			if(match==false) {
				misMatches.add(a[i]);
			}
		}
		String [] ret = (String[])misMatches.toArray(new String[misMatches.size()]);
		return ret;
	}


	/**
	 * Markers are plain substrings, so any token containing 'rv', such as 'rv:1.7', counts and
	 * raises productMorphs.
	 */
	public boolean removeMorph(String a) {
		if(a!=null)
		{
			for(int i=0;i<morphs.length;i++)
			{
				if (a.toLowerCase().indexOf(morphs[i])!=-1) {
					productMorphs = true;
					return true;
				}
			}
		}
		return false;

	}
	
	/**
	 * Shifts the entries after i left by one inside a, which is modified, then copies the non-null
	 * entries among the first a.length - 1 slots into the result.
	 */
	public String[] removeElement(String[] a, int i) {
		for(int j=i;j<a.length;j++) {
			if(j<a.length-1) {
				a[j]=a[j+1];
			}
		}
		a[a.length-1]=null;
		
		ArrayList arr=new ArrayList();
		for(int j=0;j<a.length-1;j++)
		{
			if(a[j]!=null) arr.add(a[j]);
		}
	
		return (String[])arr.toArray(new String[a.length-1]);
	}
	//This function is used to check if changing the order of the components could make it match
	public int checkOrderDifference(String[] s1, String[] s2)
	{
		// Only lists of equal length can be a reordering; with unequal lengths the flag keeps its
		// prior value.
		if(s1.length==s2.length)
		{
			orderDifference=false;
			for(int i=0;i<s1.length;i++)
			{
				// The flag starts true at the first token and, once false, stays false, so it ends
				// true only if every s1 token occurs in s2. Duplicates are not counted, so {A, A}
				// against {A, B} qualifies.
				if(i==0) orderDifference=true;
				if(orderDifference)
				{
					orderDifference=false;
					for(int j=0;j<s2.length;j++)
					{
						if(s1[i].equals(s2[j])) orderDifference=true;
					}
				}
			}
		}
		// Returns the length difference when no reordering was found, otherwise 0.
		if(!orderDifference) return Math.abs(s2.length-s1.length);
		return 0;
	}
		
	public boolean checkDirectMatch(String a, String b) {
		if(a.equals(b)) return true;
		else return false;
	}

	/**
	 * Splits UserAgent string into components, including components
	 * present within parenthesis
	 * 
	 * @param userAgent - http User Agent
	 * @return String array of components present within User
	 * Agent string.
	 */
	public String[] parseUAS(String userAgent) {
		String tokenString="";
		
		int tokencnt=0;
		ArrayList tokArray=new ArrayList();
		String delim="";
		String[] spin2;
		// Splitting on '(' and then ')' separates text outside and inside parentheses.
		// 'Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)' yields Mozilla/4.0 and the
		// parenthesised text, which the second loop splits at ';' into compatible, MSIE 6.0 and
		// Windows NT 5.1.
		String[] spin = userAgent.split("\\(");
		for(int x=0;x<spin.length;x++)
		{
			spin2=spin[x].trim().split("\\)");
			// Text after a ')' is added before the parenthesised text that precedes it.
			for(int y=1;y<spin2.length;y++)
			{
				tokArray.add(spin2[y].trim());
				tokencnt++;
			}
			if(spin2.length>0)
			{
				// spin2[0] differs from the piece only when a ')' was cut off, that is, for
				// parenthesised text; a piece with no ')' is added whole by the next check, so
				// each piece is added once.
				if((spin2[0].trim()!=null)&&(!spin2[0].trim().equals(spin[x].trim())))
				{
					tokArray.add(spin2[0].trim());
					tokencnt++;
				}
			}
			if(spin[x].indexOf(")")==-1)
			{
				tokArray.add(spin[x].trim());
				tokencnt++;
			}
		}
		// Tokens are joined with '|' and split again, so a '|' inside the user agent also splits a
		// token.
		for(int x=0;x<tokencnt;x++)
		{
			if(((String)tokArray.get(x)).indexOf(";")!=-1)
			{
				String[] parts=((String)tokArray.get(x)).split(";");
				for(int y=0;y<parts.length;y++)
				{
					tokenString=tokenString + delim + parts[y].trim();
				}
			}
			else
			{
				tokenString=tokenString + delim + (String)tokArray.get(x);
			}
			if(delim.equals("")) delim="|";
		}
		String tokens[]=tokenString.split("\\|");	
		return tokens;
	}


	
	public boolean isOSDowngrade() {
		return OSDowngrade;
	}



	public boolean isBrowserDowngrade() {
		return browserDowngrade;
	}



	public boolean isBrowserMisMatch() {
		return BrowserMisMatch;
	}



	public boolean isMultipleBrowserFlavors() {
		return multipleBrowserFlavors;
	}



	public boolean isProductMorphs() {
		return productMorphs;
	}



	public boolean isAddComp() {
		return addComp;
	}



	public boolean isOSUpgrade() {
		return OSUpgrade;
	}



	public boolean isBrowserUpgrade() {
		return browserUpgrade;
	}



	public boolean isOSMisMatch() {
		return OSMisMatch;
	}



	public boolean isSpyware() {
		return spyware;
	}

	public int getTokenDistance() {
		return tokenDistance;
	}



	public boolean isExactMatch() {
		return exactMatch;
	}
}
