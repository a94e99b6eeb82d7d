package com.taldania.utils.memdb;

import com.rsa.csd.api.PassMarkException;

import org.apache.log4j.Logger;

/**
 * A Span instance describes an extent of physical memory that
 * has meaning; this might mean a part of the schema, a table,
 * or a column.
 * 
 */

public class Span {
    private static final Logger logger = Logger.getLogger(Span.class);
    public static final int FLAGS_UNIQUE = 0x4000;
    public static final int FLAGS_SORTED = 0x2000;
    public static final int FLAGS_UNIQUE_KEY = FLAGS_UNIQUE | FLAGS_SORTED;
    public static final int FLAGS_TO_BE_REMOVED = 0x1000;

    public static final int FLAGS_LOCATION_MASK = 0x300;
    public static final int FLAGS_LOC_ARCHIVE = 0x100;
    public static final int FLAGS_LOC_MEMORY = 0x200;
    public static final int FLAGS_LOC_CACHE = 0x300;

    public static final int TYPE_TABLE = 0x8000;
    public static final int TYPE_COLUMN = 0x4000;
    public static final int TYPE_PRIMARY_KEY = 0x2000;
    public static final int TYPE_FOREIGN_KEY = 0x1000;

    public static final int PRIMITIVE_TYPE_MASK = 0xff;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BYTE = 1;
    public static final int TYPE_SHORT = 2;
    public static final int TYPE_INT = 4;
    public static final int TYPE_LONG = 8;
    public static final int TYPE_FLOAT = TYPE_INT + 16;
    public static final int TYPE_DOUBLE = TYPE_LONG + 16;
    public static final int TYPE_FIXED_STR = 32;
    public static final int TYPE_VARIABLE_STR = TYPE_FIXED_STR + 1;
    public static final int TYPE_RANGED_INT = TYPE_LONG + 32;
    public static final int TYPE_COORDINATE = 56;
    public static final int TYPE_RANGED_BIG_INT = 66;

    /**
     * 30-byte name plus four ints and a long: 30+16+8 = 54 bytes.
     */
    private static final int SPAN_LENGTH = 54;
    private static final int NAME_LENGTH = 30;

    private String name;
    private int flags;
    private int spanEntrySize;
    private int spanType;
    private int rowCount;
    private long rowStart;

    /**
     * A row start of -1 marks a span not yet loaded.
     */
    public Span() {
        this.name = null;
        this.flags = 0;
        this.spanEntrySize = 0;
        this.spanType = 0;
        this.rowCount = 0;
        this.rowStart = -1L;
    }

    public Span(
            String name,
            int flags,
            int spanEntrySize,
            int spanType,
            int rowCount,
            long rowStart) {
        this.name = name;
        this.flags = flags;
        this.spanEntrySize = spanEntrySize;
        this.spanType = spanType;
        this.rowCount = rowCount;
        this.rowStart = rowStart;
    }

    /**
     * Gets the fixed length of a Span object, in bytes.
     * 
     * @return The span length.
     */
    public static int getLength() {
        return SPAN_LENGTH;
    }

    /**
     * Loads a span object from the given SDSIO store at the specified offset.
     * 
     * @param store
     *            The store from which to draw data.
     * @param offset
     *            The offset in the store at which to read data.
     */
    public void load(DataSource store, long offset) throws PassMarkException {
        DataSource.Cursor c = store.createCursor(offset);
        // Field order matches the on-disk layout; changing it breaks reading existing stores.
        this.name = c.readString(NAME_LENGTH);
        this.flags = c.readInt();
        this.spanEntrySize = c.readInt();
        this.spanType = c.readInt();
        this.rowCount = c.readInt();
        this.rowStart = c.readLong();
    }

    /**
     * Gets the name of this Span.
     * 
     * @return The name of this span.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets the SQL-like flags associated with this Span.
     * 
     * @return The flags.
     */
    public int getFlags() {
        return this.flags;
    }

    /**
     * Gets the row count for this Span.
     * 
     * @return The row count.
     */
    public int getRowCount() {
        return this.rowCount;
    }

    /**
     * Gets the offset within the container of the first entry in this store.
     * 
     * @return The offset.
     */
    public long getRowStart() {
        return this.rowStart;
    }

    /**
     * Gets the size of a single row entry in this store, in bytes.
     * 
     * @return The total size of a entry.
     */
    public int getSpanEntrySize() {
        return this.spanEntrySize;
    }

    /**
     * Gets the type flags associated with this Span.
     * 
     * @return The flags.
     */
    public int getSpanType() {
        return this.spanType;
    }

    /**
     * Transforms the given span type into an OR'd list of symbolic names.
     * Predominantly useful for test and debug.
     * 
     * @param spanType
     *            The span type to transform.
     * @return The symbolic name'd expression.
     * @throws PassMarkException
     */
    public static String spanTypeToString(int spanType)
            throws PassMarkException {
        String r = "";
        if (TYPE_PRIMARY_KEY == (spanType & TYPE_PRIMARY_KEY)) {
            r += "TYPE_PRIMARY_KEY | ";
            spanType &= ~(TYPE_PRIMARY_KEY);
        }
        if (TYPE_FOREIGN_KEY == (spanType & TYPE_FOREIGN_KEY)) {
            r += "TYPE_FOREIGN_KEY | ";
            spanType &= ~(TYPE_FOREIGN_KEY);
        }
        if (TYPE_COLUMN == (spanType & TYPE_COLUMN)) {
            r += "TYPE_COLUMN  | ";
            spanType &= ~(TYPE_COLUMN);
        }
        // The primitive type is the low byte; float and double set bit 16 on top of the int and
        // long sizes, for example 4+16 = 20.
        switch (spanType & PRIMITIVE_TYPE_MASK) {
            case TYPE_NONE:
                break;

            case TYPE_BYTE:
                r += "TYPE_BYTE";
                break;

            case TYPE_SHORT:
                r += "TYPE_SHORT";
                break;

            case TYPE_INT:
                r += "TYPE_INT";
                break;

            case TYPE_LONG:
                r += "TYPE_LONG";
                break;

            case TYPE_FLOAT:
                r += "TYPE_FLOAT";
                break;

            case TYPE_DOUBLE:
                r += "TYPE_DOUBLE";
                break;

            case TYPE_FIXED_STR:
                r += "TYPE_FIXED_STR";
                break;

            case TYPE_VARIABLE_STR:
                r += "TYPE_VARIABLE_STR";
                break;

            // Ranged int is 8+32 = 40, the size of its two ints plus the 32 flag.
            case TYPE_RANGED_INT:
                r += "TYPE_RANGED_INT";
                break;

            case TYPE_COORDINATE:
                r += "TYPE_COORDINATE";
                break;

            // Ranged big int, 66, has no case here and shows up as unknown.
            default:
                r += "<unknown primitive type " + (spanType & PRIMITIVE_TYPE_MASK) + ">";
                break;
        }
        // After the primitive bits are cleared, any bits left over are reported as unknown.
        spanType &= ~(PRIMITIVE_TYPE_MASK);
        if (TYPE_TABLE == (spanType & TYPE_TABLE)) {
            r += "TYPE_TABLE";
            spanType &= ~(TYPE_TABLE);
        }
        if (0 != spanType)
            r += " | <unknown flags " + Integer.toHexString(spanType) + ">";
        return r;
    }

    /**
     * Transforms a set of span flags into an OR'd expression of symbolic
     * names, as they would appear in the source code. This is useful for tool
     * and test functions.
     * 
     * @param spanFlags
     *            The bit-mapped flags.
     * @return A String containing the textual expression.
     * @throws Exception
     */
    public static String spanFlagsToString(int spanFlags) throws Exception {
        String r = "";
        if (FLAGS_UNIQUE == (spanFlags & FLAGS_UNIQUE)) {
            r += "FLAGS_UNIQUE | ";
            spanFlags &= ~(FLAGS_UNIQUE);
        }
        if (FLAGS_SORTED == (spanFlags & FLAGS_SORTED)) {
            r += "FLAGS_SORTED | ";
            spanFlags &= ~(FLAGS_SORTED);
        }
        if (FLAGS_TO_BE_REMOVED == (spanFlags & FLAGS_TO_BE_REMOVED)) {
            r += "FLAGS_TO_BE_REMOVED | ";
            spanFlags &= ~(FLAGS_TO_BE_REMOVED);
        }
        // Location is a 2-bit field, not separate flags; cache, 0x300, is the archive and memory
        // bits set together.
        switch (spanFlags & FLAGS_LOCATION_MASK) {
            case 0:
                break;

            case FLAGS_LOC_ARCHIVE:
                r += "FLAGS_LOC_ARCHIVE";
                break;

            case FLAGS_LOC_MEMORY:
                r += "FLAGS_LOC_MEMORY";
                break;

            case FLAGS_LOC_CACHE:
                r += "FLAGS_LOC_CACHE";
                break;

            default:
                r += "<unknown location " + (spanFlags & FLAGS_LOCATION_MASK) + ">";
                break;
        }
        spanFlags &= ~(FLAGS_LOCATION_MASK);
        if (0 != spanFlags)
            r += " | <unknown flags " + Integer.toHexString(spanFlags) + ">";
        return r;
    }
}
