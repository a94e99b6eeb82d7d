/*
 * Builds a header of "# "-prefixed lines for log files: product version, creation time, org count
 * and one line per org showing its ancestry, plus extra lines from CallHomeUtils when the layout
 * is flagged as audit. getHeader formats the lines that getHeaderLines produces. The audit flag is
 * set from outside; the rolling appender sets it before each rollover, depending on whether its
 * name is "auditor". A static counter suppresses the header for the first two getHeader calls
 * across all instances of the class.
 */
package com.rsa.csd.utils.log;

import com.taldania.dao.api.DAOFactory;
import com.taldania.utils.CallHomeUtils;
import com.taldania.utils.Utils;
import com.rsa.csd.api.OrgName;
import com.rsa.csd.api.OrgValue;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.dao.api.OrgDAO;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;

/**
 * the purpose of this class is to add a header to log files, giving a summary of version and org structure.
 * 
 * For the audit log, call home headers are added as well.
 * 
 */
public class RSAHeaderLayout extends EnhancedPatternLayout
{
    /**
     * Format instructions for the lines starting in '# '.
     */
    private static final String FORMAT_STRING = "# {0}{1}";

    /**
     * How the timestamp is formatted in the header.
     */
    public static final DateFormat LOG_HEADER_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,S Z");

    /**
     * Log4J logger initialization
     */
    private static final Logger logger = Logger.getLogger(RSAHeaderLayout.class);

    /**
     * Shared by every instance of this layout; it counts the null-returning getHeader calls and
     * stops changing once it reaches 2.
     */
    private static int count = 0;

    /**
     * Read only by getHeaderLines; when true, the call-home lines are appended after the org
     * lines.
     */
    private Boolean isAudit = false;

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.log4j.EnhancedPatternLayout#getHeader()
     */
    public String getHeader()
    {
        // With count starting at 0, the first call raises it to 1 and the second to 2, and both
        // return null so no header is written; from the third call on, the header is built every
        // time and count stays at 2.
        if (count > 1)
        {
            StringBuffer header = new StringBuffer();

            List<String> headerLines = getHeaderLines();
            for (String messageLine : headerLines)
            {
                // Each line becomes "# " plus the line plus the line separator via FORMAT_STRING;
                // an empty line list yields an empty string rather than null.
                Object[] args = { messageLine, Layout.LINE_SEP };
                header.append(MessageFormat.format(FORMAT_STRING, args));

            }
            return header.toString();
        }
        count++;
        return null;
    }

    private List<String> getHeaderLines()
    {
        List<String> returnValue = new ArrayList<String>();
        // Do the following if we are using RSA DAOs
        OrgDAO orgDao = (OrgDAO) DAOFactory.getDAO("Orgs");
        // When no Orgs DAO is available the list stays empty, so the header is empty too.
        if (orgDao != null)
        {
            returnValue.add("VERSION=" + Utils.getVersion());
            String timestamp = (LOG_HEADER_TIMESTAMP_FORMAT.format(new Date()));
            returnValue.add("HEADER_CREATE_TIME=" + timestamp);

            try
            {
                // Add org information
                Collection<OrgValue> allOrgs = orgDao.getAll();
                if (allOrgs != null)
                {
                    returnValue.add("NUM_ORGS=" + allOrgs.size());

                    // Maps each org name to its parent name so the ancestry walk below can look
                    // parents up; if a name occurs twice, the last parent seen is kept.
                    Map orgParent = new HashMap();
                    for (OrgValue orgValue : allOrgs)
                    {
                        OrgName orgName = orgValue.getName();
                        OrgName orgParentName = orgValue.getParentName();

                        orgParent.put(orgName, orgParentName);
                    }
                    Iterator it = orgParent.keySet().iterator();
                    while (it.hasNext())
                    {
                        OrgName child = (OrgName) it.next();
                        OrgName parent = (OrgName) orgParent.get(child);
                        Stack hier = new Stack();

                        String hierElement = child.toString();
                        if (!"".equals(hierElement))
                        {
                            hier.add(hierElement);
                        }
                        // Climbs parent links until a parent is null or is not itself a key in the
                        // map; empty names are not pushed, but the walk continues past them.
                        while (parent != null)
                        {
                            hierElement = parent.toString();
                            if (!"".equals(hierElement))
                            {
                                hier.add(hierElement);
                            }
                            parent = (OrgName) orgParent.get(parent);
                        }
                        StringBuffer hierString = new StringBuffer();
                        hierString.append("ORG=");
                        hierString.append(child.toString());
                        hierString.append(" -> ");
                        // The stack holds the child at the bottom and the farthest ancestor on
                        // top, so popping prints the root first: for C under B under A, the line
                        // is "ORG=C -> A.B.C".
                        hierString.append(hier.pop());
                        while (!hier.isEmpty())
                        {
                            hierString.append(".");
                            hierString.append(hier.pop());
                        }
                        returnValue.add(hierString.toString());
                    }
                }
                else
                {
                    returnValue.add("NUM_ORGS=" + 0);
                }

                // Call-home lines come only after the org lines, and only when no
                // PassMarkException has been thrown.
                if (isAudit)
                {
                    returnValue = CallHomeUtils.appendCallHomeHeaders(returnValue);
                }
            }
            catch (PassMarkException e)
            {
                // if there is an exception caught, we will simply suppress
                // the org hierarchy info
                logger.debug("orgDao.getAll() failed to complete", e);
                // Lines gathered before the failure are kept; NUM_ORGS=0, the exception text and
                // one indented line per stack frame are then appended.
                returnValue.add("NUM_ORGS=" + 0);
                returnValue.add("HEADER_ERROR=" + e.toString());
                StackTraceElement[] trace = e.getStackTrace();
                for (int i = 0; i < trace.length; i++)
                {
                    if (trace[i] != null)
                    {
                        returnValue.add("HEADER_ERROR=  " + trace[i].toString());
                    }
                    else
                    {
                        returnValue.add("HEADER_ERROR=  null");
                    }
                }
            }
        }

        return returnValue;
    }

    public Boolean getIsAudit()
    {
        return isAudit;
    }

    public void setIsAudit(Boolean isAudit)
    {
        this.isAudit = isAudit;
    }
}
