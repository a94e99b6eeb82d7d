package com.taldania.geoip;

import com.taldania.utils.newmemdb.DocumentType;
import com.taldania.utils.newmemdb.Span;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the tiny geo-IP column-store document shipped in the configuration tree
 * (src/main/resources/PMRoot/geoip_1.dat, read by MemDbGeoIpProvider), in the layout
 * newmemdb.Schema reads: the store header, the schema header, the schema span, one span per table,
 * one span per column, then the column data. Three ranges of the documentation addresses
 * (RFC 5737): 192.0.2.0/24 in San Francisco (US), 198.51.100.0/24 in Paris (FR), 203.0.113.0/24 in
 * Pyongyang (KP). To write the document again after changing it (from the project's root):
 * <pre>
 * mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 * java -cp target/classes:target/test-classes:$(cat target/cp.txt) com.taldania.geoip.GeoIpDocument src/main/resources/PMRoot/geoip_1.dat
 * </pre>
 * MemDbGeoIpProviderTest checks that the shipped file is the one this class writes.
 */
public class GeoIpDocument {

    static final int VERSION = 1;
    /** 2026-01-01T00:00:00Z */
    static final long TIMESTAMP = 1767225600000L;

    /**
     * One span: 30 name bytes, then flags, entry size, type and rows as 4-byte ints, then an
     * 8-byte start offset: 30 + 16 + 8 = 54.
     */
    private static final int SPAN = 54;
    /**
     * Store header: magic, checksum, two shorts and the class make 16 bytes. The timestamp and
     * version make the other 12.
     */
    private static final int HEADER = 16 + 12;
    private static final int ROW_FLAGS = Span.FLAGS_LOC_MEMORY;

    /** A table: its name and columns. */
    static final class Table {
        final String name;
        final List<Column> columns = new ArrayList<Column>();

        Table(String name) {
            this.name = name;
        }

        /**
         * Returns the table, so the columns in shipped can be chained.
         */
        Table column(String column, int type, int flags, Object... values) {
            columns.add(new Column(column, type, flags, values));
            return this;
        }
    }

    /** A column: name, type, flags and one value per row (int[2] / float[2] for ranges / coordinates). */
    static final class Column {
        final String name;
        final int type;
        final int flags;
        final Object[] values;

        Column(String name, int type, int flags, Object[] values) {
            this.name = name;
            this.type = type;
            this.flags = flags;
            this.values = values;
        }

        int entrySize() throws IOException {
            switch (type) {
            case Span.TYPE_RANGED_INT:
            case Span.TYPE_COORDINATE:
                // Two 4-byte values per entry: first and last address, or two floats.
                return 8;
            case Span.TYPE_SHORT:
                return 2;
            case Span.TYPE_VARIABLE_STR:
                int longest = 0;
                for (Object value : values) {
                    // Byte length in UTF-8, not the char count.
                    longest = Math.max(longest, ((String) value).getBytes("UTF-8").length);
                }
                // Fixed width with room for one zero byte after the longest value. "Korea,
                // Democratic People's Republic of" is 38 bytes, so every country text entry takes
                // 39.
                return longest + 1;
            default:
                // Four bytes for TYPE_INT, TYPE_FLOAT and any other type.
                return 4;
            }
        }

        void write(DataOutputStream out) throws IOException {
            int size = entrySize();
            for (Object value : values) {
                switch (type) {
                case Span.TYPE_RANGED_INT:
                    out.writeInt(((int[]) value)[0]);
                    out.writeInt(((int[]) value)[1]);
                    break;
                case Span.TYPE_COORDINATE:
                    out.writeFloat(((float[]) value)[0]);
                    out.writeFloat(((float[]) value)[1]);
                    break;
                case Span.TYPE_SHORT:
                    // shortValue keeps only the low 16 bits of larger numbers.
                    out.writeShort(((Number) value).shortValue());
                    break;
                case Span.TYPE_FLOAT:
                    out.writeFloat(((Number) value).floatValue());
                    break;
                case Span.TYPE_VARIABLE_STR:
                    byte[] text = ((String) value).getBytes("UTF-8");
                    out.write(text);
                    // Zero padding to the column's width, so entry n starts at n × size.
                    out.write(new byte[size - text.length]);
                    break;
                default:
                    out.writeInt(((Number) value).intValue());
                }
            }
        }
    }

    /** The shipped document. */
    static byte[] shipped() throws IOException {
        // Joined columns hold row positions in the table they name. The first range takes location
        // row 0 (San Francisco, country row 0, US) and isp row 1. Joined tables come after the
        // tables that join them.
        return write(DocumentType.CLASS_GEOIP, VERSION, TIMESTAMP,
                new Table("ip")
                        .column("range", Span.TYPE_RANGED_INT, ROW_FLAGS | Span.FLAGS_UNIQUE_KEY,
                                range("192.0.2.0", "192.0.2.255"), range("198.51.100.0", "198.51.100.255"),
                                range("203.0.113.0", "203.0.113.255"))
                        .column("location", Span.TYPE_INT, ROW_FLAGS, 0, 1, 2)
                        .column("isp", Span.TYPE_INT, ROW_FLAGS, 1, 2, 2),
                new Table("location")
                        .column("country", Span.TYPE_INT, ROW_FLAGS, 0, 1, 2)
                        .column("city", Span.TYPE_VARIABLE_STR, ROW_FLAGS, "San Francisco", "Paris", "Pyongyang")
                        .column("coordinate", Span.TYPE_COORDINATE, ROW_FLAGS,
                                new float[] {37.77f, -122.42f}, new float[] {48.86f, 2.35f}, new float[] {39.02f, 125.75f}),
                new Table("isp")
                        .column("text", Span.TYPE_VARIABLE_STR, ROW_FLAGS, "unknown", "Example Net", "Example Telecom"),
                new Table("country")
                        .column("code", Span.TYPE_VARIABLE_STR, ROW_FLAGS, "US", "FR", "KP")
                        .column("text", Span.TYPE_VARIABLE_STR, ROW_FLAGS, "United States", "France",
                                "Korea, Democratic People's Republic of"));
    }

    /**
     * The document of the tables; a table may join (by a column named after it) only tables
     * after it.
     */
    static byte[] write(int docClass, int version, long timestamp, Table... tables) throws IOException {
        // Column spans start after the header, the schema span and one span per table: here 28 +
        // 54 + 4 × 54 = 298.
        int columnSpans = HEADER + SPAN + tables.length * SPAN;
        int columns = 0;
        for (Table table : tables) {
            columns += table.columns.size();
        }
        // Column data follows the nine column spans: 298 + 9 × 54 = 784.
        long data = columnSpans + columns * SPAN;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x3ccd8e00);
        out.writeInt(0); // checksum, filled in below
        out.writeShort(0);
        out.writeShort(1);
        out.writeInt(docClass);
        out.writeLong(timestamp);
        out.writeInt(version);
        // The schema's rows are the table spans, which start right after it, at HEADER + SPAN =
        // 82.
        span(out, "schema", 0, SPAN, Span.TYPE_TABLE, tables.length, HEADER + SPAN);
        long spans = columnSpans;
        for (Table table : tables) {
            span(out, table.name, 0, SPAN, Span.TYPE_COLUMN, table.columns.size(), spans);
            // The next table's column spans follow this table's. For example, ip's three columns
            // put location's at 298 + 162 = 460.
            spans += table.columns.size() * SPAN;
        }
        for (Table table : tables) {
            for (Column column : table.columns) {
                span(out, column.name, column.flags, column.entrySize(), column.type, column.values.length, data);
                // Widened before multiplying, so the offset arithmetic stays in long.
                data += (long) column.entrySize() * column.values.length;
            }
        }
        // Data goes out in the order of the column spans, so each start offset matches its bytes.
        for (Table table : tables) {
            for (Column column : table.columns) {
                column.write(out);
            }
        }
        out.close();
        byte[] document = bytes.toByteArray();
        long sum = 0;
        // Sums every byte after the magic and checksum fields, read unsigned, so the zero
        // placeholder stays outside the sum.
        for (int i = 8; i < document.length; i++) {
            sum += document[i] & 0xff;
        }
        // ByteBuffer is big-endian by default, like DataOutputStream. The sum keeps only its low
        // 32 bits.
        ByteBuffer.wrap(document).putInt(4, (int) sum);
        return document;
    }

    /** A range of IPv4 addresses as the range column holds it. */
    static int[] range(String first, String last) {
        return new int[] {MemDbGeoIpProvider.key(first), MemDbGeoIpProvider.key(last)};
    }

    private static void span(DataOutputStream out, String name, int flags, int entrySize, int type, int rows,
            long start) throws IOException {
        // Names take a zero-padded 30-byte field; a name over 30 UTF-8 bytes makes arraycopy
        // throw.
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

    /** Writes the shipped document to the file named by the argument. */
    public static void main(String[] args) throws IOException {
        // With no argument, the shipped file in the source tree is overwritten.
        OutputStream out = new FileOutputStream(args.length > 0 ? args[0] : "src/main/resources/PMRoot/geoip_1.dat");
        try {
            out.write(shipped());
        } finally {
            out.close();
        }
    }
}
