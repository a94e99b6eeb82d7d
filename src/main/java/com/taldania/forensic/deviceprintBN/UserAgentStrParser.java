/*
 * Pulls browser and OS fields from a user-agent string. It locates the first top-level
 * parenthesised group, splits its content on ';' and keeps the second and third fields; if no such
 * group is found both stay empty.
 */
package com.taldania.forensic.deviceprintBN;

public class UserAgentStrParser {
    private String m_userAgentStr = ""; 
    private String m_browserInfo = "";
    private String m_OSInfo = "";
    
    UserAgentStrParser( String userAgentStr ) {
        parseUserAgentStr( userAgentStr );
    }
    public String getUserAgentStr() {
        return m_userAgentStr;
    }
    // takes the first top-level parenthesised group and reads its 2nd and 3rd ';' fields
    private void parseUserAgentStr( String userAgentStr ) {
        int smatch = 0;
        
        boolean firstsmatch = true;
        int sIdx = 0;
        int eIdx = 0;
        for ( int i=0; i<userAgentStr.length(); i++ ) {
            // sIdx keeps the first '(' only; smatch tracks nesting so inner groups do not end the
            // match.
            if ( userAgentStr.charAt(i) == '(' ) {
                smatch += 1;
                if ( firstsmatch ) {
                    sIdx = i;
                }
                firstsmatch=false;
            }
            if ( userAgentStr.charAt(i) == ')' ) {
                smatch -= 1;
                if ( smatch == 0 ) {
                    if (!firstsmatch) {
                    eIdx = i;
                    break;
                    }
                }
            }
        }
        // The pre-increment moves sIdx past the '('. Without a closed group, eIdx stays 0 while
        // sIdx is at least 1, so the method returns.
        if ( ++sIdx < 0 || eIdx < 0 || sIdx > eIdx ){
            return;
        }
            
        String uasString = userAgentStr.substring( sIdx, eIdx );
        String[] list = uasString.split( ";" );
        if ( list.length > 1 ) {
            // Fields keep their leading spaces; for the sample in main, list[1] is " msie 5.5" and
            // list[2] is " aol 7.0".
            m_browserInfo = list[1];
        }
        if ( list.length > 2 ) {
            m_OSInfo = list[2];
        }
        
    }
    public String getBrowserInfoStr() {
        return m_browserInfo;
    }
    public String getOSInfoStr() {
        return m_OSInfo;
    }
    public static void main(String[] args) throws Exception {
        
        String sample = " sfcu mozilla/4.0 (compatible; msie 5.5; aol 7.0; windows 98; win 9x 4.90) 4.0 (compatible; MSIE 5.5; AOL 7.0; Windows 98; Win 9x 4.90) Win32 ;q235666;q235667; x86 en-us 5207";
        UserAgentStrParser uasParser = new UserAgentStrParser(sample);
        System.out.println( uasParser.getBrowserInfoStr() );
        System.out.println( uasParser.getOSInfoStr() );
    }
}
