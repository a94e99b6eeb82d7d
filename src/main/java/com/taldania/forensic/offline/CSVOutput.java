/*
 * Writes a simulation report as a comma-separated text file, reading all data from the
 * SimulationContext given to the constructor. generateCSV opens the file, writes a header block
 * and then the action counts, score histogram bins, fired-rule counts, rule-to-action mapping and
 * input file names in fixed order through writeCSV, and closes it. If the file cannot be opened,
 * it logs the error and returns without writing anything. ignoreRule filters only the
 * rule-to-action section against the context's ignore list.
 */
package com.taldania.forensic.offline;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Class for creating the Simulator report in CSV form
 */
public class CSVOutput {

    /**
     * Log4J Logger
     */
    static final Logger logger = Logger.getLogger(CSVOutput.class);
    private SimulationContext supportObj = null;

    /**
     * Constructor that requires a reference to the SimulationContext object
     * used to store the data from the simulation, to support the creation of
     * the report.
     * @param supportObj The support object holding the simulation data.
     */
    public CSVOutput(SimulationContext supportObj) {
        this.supportObj = supportObj;
    }

    /**
     * Generate the output csv report
     * @param outputLogFileName The file to generate.
     */
    public void generateCSV(String outputLogFileName) {

        PrintWriter csvWriter = null;
        try {
            // The false append flag truncates any existing file of that name rather than adding to
            // it.
            csvWriter = new PrintWriter(new FileWriter(outputLogFileName, false));
        } catch (IOException e) {
            logger.error(e);
            logger.error("Error on CSV File, " + outputLogFileName);
            return;
        }

        logger.info("Generating CSV File, " + outputLogFileName);

        writeCSV(csvWriter, "Policy Simulator report,");
        writeCSV(csvWriter, "====================================,");
        writeCSV(csvWriter, "Report Version, " + SimulationContext.getVersion());
        writeCSV(csvWriter, "Reporting Period Start Date, " + supportObj.getFirstEntryTime());
        writeCSV(csvWriter, "Reporting Period End Date, " + supportObj.getLastEntryTime());
        writeCSV(csvWriter, "Report Creation Date, " + new Date());
        writeCSV(csvWriter, "RuleSet, " + supportObj.getRuleFile());
        writeCSV(csvWriter, "Event Type, " + supportObj.getTypeName());

        writeCSV(csvWriter, "");
        writeCSV(csvWriter, "Start of Report,");
        writeCSV(csvWriter, "====================================,");

        writeCSV(csvWriter, "");
        writeCSV(csvWriter, "Action Counts,");
        writeCSV(csvWriter, "====================================,");

        // Starts at index 1, so the count at index 0 is never written; each row pairs the
        // description and count at the same index, so getActionDesc() needs at least as many
        // entries as getActionCounts().
        for (int i = 1; i < supportObj.getActionCounts().length; i++) {
            writeCSV(csvWriter, supportObj.getActionDesc()[i] + "," + supportObj.getActionCounts()[i] + ",");
        }

        writeCSV(csvWriter, "");
        writeCSV(csvWriter, "Score Ranges,");
        writeCSV(csvWriter, "====================================,");

        // One row per histogram bin from 0 to getScoreBins() - 1; the range label is followed by
        // "." before the separator.
        for (int i = 0; i < supportObj.getScoreBins(); i++) {
            writeCSV(csvWriter, supportObj.getScoreHist().getRange(i) + ".," + supportObj.getScoreHist().getValue(i) + ",");
        }

        writeCSV(csvWriter, "");
        writeCSV(csvWriter, "Rules Fired,");
        writeCSV(csvWriter, "====================================,");

        {
            // Rows follow the order of the user rule list; null names and rules with no entry in
            // the count map are left out.
            for (int i = 0; i < supportObj.getUserRuleList().size(); i++) {
                String ruleName = (String) supportObj.getUserRuleList().get(i);
                if (ruleName != null) {
                    Integer count = (Integer) supportObj.getRuleCountMap().get(ruleName);
                    if (count != null) {
                        writeCSV(csvWriter, ruleName + "," + count.intValue() + ",");
                    }
                }
            }
        }

        if (supportObj.getOutcomeMap() != null) {
            // get a set of the entries
            writeCSV(csvWriter, "");
            writeCSV(csvWriter, "Rule to Action Mapping,");
            writeCSV(csvWriter, "====================================,");

            // Iteration runs for the size taken here rather than checking hasNext(), in the map's
            // own entry order; keys and values are cast to String, so the policy map must hold
            // only strings.
            int mapsize = supportObj.getOutcomeMap().getPolicyMap().size();
            Iterator pairs = supportObj.getOutcomeMap().getPolicyMap().entrySet().iterator();

            for (int i = 0; i < mapsize; i++) {
                Map.Entry entry = (Map.Entry) pairs.next();
                String key = (String) entry.getKey();
                if (!ignoreRule(key)) {
                    writeCSV(csvWriter, (String) entry.getKey() + "," + (String) entry.getValue() + ",");
                }
            }

        }

        writeCSV(csvWriter, "");

        // A null file array counts as zero files; the heading is singular only for exactly one
        // file, so 0 or 2 files both give "Input Files".
        int numberOfFiles = 0;
        if (supportObj.getInputLogFiles() != null) {
            numberOfFiles = supportObj.getInputLogFiles().length;
        }

        if (numberOfFiles == 1) {
            writeCSV(csvWriter, "Input File");
        } else {
            writeCSV(csvWriter, "Input Files");
        }
        writeCSV(csvWriter, "====================================,");
        for (int i = 0; i < numberOfFiles; i++) {
            writeCSV(csvWriter, supportObj.getInputLogFiles()[i]);
        }

        // The writer cannot be null here because a failed open returned early; PrintWriter does
        // not throw IOException, so write errors go unreported.
        if (csvWriter != null) {
            csvWriter.close();
        }

    }


    /**
     * True when the rule name is in the context's ignore list.
     */
    private boolean ignoreRule(String ruleName) {
        return supportObj.getIgnoreList().contains(ruleName);
    }


    /**
     * Prints the text followed by the platform line separator, or does nothing if the writer is
     * null.
     */
    private void writeCSV(PrintWriter csvWriter, String output) {
        if (csvWriter != null) {
            csvWriter.println(output);
        }
    }
}
