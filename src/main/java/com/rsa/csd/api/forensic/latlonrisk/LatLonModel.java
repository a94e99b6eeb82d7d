package com.rsa.csd.api.forensic.latlonrisk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A lat/lon risk model: the risk of each cell of a latitude/longitude grid. One file holds the
 * models of both types, source IP ({@link #SOURCE_TYPE}) and cookie IP ({@link #COOKIE_TYPE});
 * a model reads only the lines of its own type.
 * <p>
 * The file: lines starting with '#' and blank lines are skipped; every other line starts with the
 * type and is one of
 * <pre>
 * source cell 1            the cell size in degrees (1 when absent)
 * source default 0.2       the risk of a cell not listed (0 when absent)
 * source 37 -123 0.05      the risk of the cell holding latitude 37, longitude -123
 * </pre>
 * A cell runs from its south-west corner, a multiple of the cell size, to the next multiple: with
 * 1-degree cells, "37 -123" and "37.6 -122.2" name the same cell.
 */
public class LatLonModel {

    public static final String SOURCE_TYPE = "source";
    public static final String COOKIE_TYPE = "cookie";

    private static final String CELL = "cell";
    private static final String DEFAULT = "default";

    /**
     * These hold when the file has no cell or default line for the type.
     */
    private double cellSize = 1;
    private double defaultRisk = 0;
    private final Map cells = new HashMap();

    /**
     * Throws on a malformed line of this type, or when the type has no lines at all; lines of
     * other types are never parsed.
     */
    public LatLonModel(Reader in, String type) throws Exception {
        BufferedReader lines = new BufferedReader(in);
        List listed = new ArrayList();
        boolean found = false;
        int number = 0;
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            number++;
            // A blank line splits to one empty field and a comment line starts with '#', so
            // neither matches the type.
            String[] fields = line.trim().split("\\s+");
            if (!fields[0].equals(type)) {
                continue;
            }
            found = true;
            // A later cell or default line overrides an earlier one.
            if (fields.length == 3 && CELL.equals(fields[1])) {
                cellSize = Double.parseDouble(fields[2]);
            } else if (fields.length == 3 && DEFAULT.equals(fields[1])) {
                defaultRisk = Double.parseDouble(fields[2]);
            } else if (fields.length == 4) {
                // Held as lat, lon, risk until every line is read and the cell size is final.
                listed.add(new double[] {Double.parseDouble(fields[1]), Double.parseDouble(fields[2]),
                        Double.parseDouble(fields[3])});
            } else {
                throw new IOException("line " + number + ": expected \"" + type + " lat lon risk\", \""
                        + type + " cell size\" or \"" + type + " default risk\"");
            }
        }
        if (!found) {
            throw new IOException("no " + type + " model in the file");
        }
        // the cells are keyed once the cell size is known, wherever its line stands
        for (Iterator it = listed.iterator(); it.hasNext();) {
            double[] cell = (double[]) it.next();
            // A cell listed twice keeps the last risk read.
            cells.put(cellOf(cell[0], cell[1]), new Double(cell[2]));
        }
    }

    /**
     * The risk of the cell holding the location, or the default risk.
     */
    public double getRisk(double lat, double lon) {
        Double risk = (Double) cells.get(cellOf(lat, lon));
        return risk != null ? risk.doubleValue() : defaultRisk;
    }

    private String cellOf(double lat, double lon) {
        // floor, not a cast, so negatives go south and west: with 1-degree cells, -122.2 falls in
        // cell -123 and a cast would give -122.
        return (long) Math.floor(lat / cellSize) + ":" + (long) Math.floor(lon / cellSize);
    }
}
