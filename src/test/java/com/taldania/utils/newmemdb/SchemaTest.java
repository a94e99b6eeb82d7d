/*
 * Writes a small binary column-store document to a temporary file, byte by byte, then loads it
 * with Schema.load and queries its "ip" table. The range column of "ip" holds address ranges. Its
 * location column holds row numbers of a "location" table, which holds country, coordinate and
 * city. The second test writes the same bytes with another class word in the header and expects
 * load to refuse them.
 */
package com.taldania.utils.newmemdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.rsa.csd.api.PassMarkException;
import com.taldania.utils.memdb.CoordinateColumn;
import com.taldania.utils.memdb.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A tiny geo-IP column-store document (an "ip" table of address ranges joined by a foreign
 * key to a "location" table) loaded with Schema.load and queried through Table.
 */
public class SchemaTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Bytes in one span record as span writes it: a 30-byte name, four ints and a long, so 30 + 16
     * + 8 = 54.
     */
    private static final int SPAN = 54;
    private static final int MEMORY = Span.FLAGS_LOC_MEMORY;

    @Test
    public void findsTheRangeHoldingAnAddressAndReadsItsLocationThroughTheForeignKey() throws Exception {
        Schema schema = new Schema();
        schema.load(new DataSource(document(DocumentType.CLASS_GEOIP)), DocumentType.CLASS_GEOIP, false);
        Table ip = schema.getTable("ip");

        // The ranges are [0,999], [1000,1999] and [3000,3999]: 1500 falls in row 1, the start 1000
        // counts as inside, and 2500 lies in the gap, giving -1.
        int row = ip.queryFirst("range", new Integer(1500));
        assertEquals(1, row);
        assertEquals(1, ip.queryFirst("range", new Integer(1000)));
        assertEquals(-1, ip.queryFirst("range", new Integer(2500)));
        // Ip row 1 holds location 1, so country, city and coordinate come from the second location
        // row.
        assertEquals("FR", ip.getValue("country", row));
        assertEquals("Paris", ip.getValue("city", row));
        CoordinateColumn.Coordinate at = (CoordinateColumn.Coordinate) ip.getValue("coordinate", row);
        // A delta of 0 holds because writeFloat stores the exact float bits that are read back.
        assertEquals(48.85f, at.getLatitude(), 0f);
        assertEquals(2.35f, at.getLongitude(), 0f);

        // Country is reached through the location column: ip rows 0 and 2 both hold location 0,
        // "US".
        Iterator us = ip.query("country", "US");
        assertEquals(new Integer(0), us.next());
        assertEquals(new Integer(2), us.next());
        assertFalse(us.hasNext());
    }

    @Test
    public void refusesADocumentOfAnotherClass() throws Exception {
        try {
            new Schema().load(new DataSource(document(DocumentType.CLASS_GENERIC)), DocumentType.CLASS_GEOIP, false);
            fail("a generic document was loaded as geo-IP data");
        } catch (PassMarkException expected) {
        }
        try {
            // The geo-IP class with the delta bit set is refused as well, so a delta cannot be
            // loaded as a whole document.
            new Schema().load(new DataSource(document(DocumentType.CLASS_GEOIP | DocumentType.IS_DELTA)), DocumentType.CLASS_GEOIP, false);
            fail("a delta was loaded as a whole geo-IP document");
        } catch (PassMarkException expected) {
        }
    }

    /**
     * Header, schema span, two table spans, five column spans, then the column data.
     */
    private File document(int docClass) throws IOException {
        // The header is 28 bytes (4+4+2+2+4+8+4), so the schema span starts at 28 and the table
        // spans at 28 + 54 = 82; each later offset adds the spans written before it.
        int tables = 28 + SPAN;
        int ipColumns = tables + 2 * SPAN;
        int locColumns = ipColumns + 2 * SPAN;
        int data = locColumns + 3 * SPAN;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x3ccd8e00);
        out.writeInt(0);
        out.writeShort(0);
        out.writeShort(1);
        out.writeInt(docClass);
        out.writeLong(System.currentTimeMillis());
        out.writeInt(7);
        // For schema and table spans the rows field counts child spans: two tables, two columns
        // for ip and three for location.
        span(out, "schema", 0, SPAN, Span.TYPE_TABLE, 2, tables);
        span(out, "ip", 0, SPAN, Span.TYPE_COLUMN, 2, ipColumns);
        span(out, "location", 0, SPAN, Span.TYPE_COLUMN, 3, locColumns);
        span(out, "range", MEMORY | Span.FLAGS_UNIQUE_KEY, 8, Span.TYPE_RANGED_INT, 3, data);
        // Each column starts where the one before ends: range takes 3 rows of 8 bytes (24),
        // location 3 of 4 (12), country 2 of 4 (8), coordinate 2 of 8 (16).
        span(out, "location", MEMORY, 4, Span.TYPE_INT, 3, data + 24);
        span(out, "country", MEMORY, 4, Span.TYPE_VARIABLE_STR, 2, data + 36);
        span(out, "coordinate", MEMORY, 8, Span.TYPE_COORDINATE, 2, data + 44);
        span(out, "city", MEMORY, 8, Span.TYPE_FIXED_STR, 2, data + 60);
        int[] ranges = {0, 999, 1000, 1999, 3000, 3999};
        for (int i = 0; i < ranges.length; i++) {
            out.writeInt(ranges[i]);
        }
        // Location row numbers for the three ip rows.
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt(0);
        out.write(new byte[] {'U', 'S', 0, 0, 'F', 'R', 0, 0});
        out.writeFloat(38.9f);
        out.writeFloat(-77.04f);
        out.writeFloat(48.85f);
        out.writeFloat(2.35f);
        // Two city entries, each zero-padded to the 8-byte entry size.
        out.write("Reston\0\0Paris\0\0\0".getBytes("UTF-8"));
        out.close();
        File file = tmp.newFile();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes.toByteArray());
        fos.close();
        return file;
    }

    private static void span(DataOutputStream out, String name, int flags, int entrySize, int type,
            int rows, long start) throws IOException {
        // The name goes into a zero-filled 30-byte field; a name longer than 30 bytes would make
        // arraycopy throw.
        byte[] field = new byte[30];
        byte[] text = name.getBytes("UTF-8");
        System.arraycopy(text, 0, field, 0, text.length);
        out.write(field);
        out.writeInt(flags);
        out.writeInt(entrySize);
        out.writeInt(type);
        out.writeInt(rows);
        out.writeLong(start);
    }
}
