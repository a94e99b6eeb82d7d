package com.taldania.geoip;

import com.taldania.config.context.ConfigSpaceVisitable;
import com.taldania.config.context.ConfigSpaceVisitor;
import com.taldania.config.context.ConfigSpaceVisitorImpl;
import com.taldania.config.lookup.ConfigLookup;
import com.taldania.utils.AlarmLogger;
import com.taldania.utils.memdb.CoordinateColumn;
import com.taldania.utils.memdb.DataSource;
import com.taldania.utils.newmemdb.DocumentType;
import com.taldania.utils.newmemdb.IntRangeColumn;
import com.taldania.utils.newmemdb.Schema;
import com.taldania.utils.newmemdb.Table;
import com.rsa.csd.api.PassMarkException;
import com.rsa.csd.api.geoip.GeoIPException;
import com.rsa.csd.api.geoip.GeoIpData;
import com.rsa.csd.api.geoip.GeoIpProvider;
import com.rsa.csd.utils.IpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * The geo-IP data provider behind {@link com.taldania.forensic.geoip.GeoIpTranslation}: looks
 * addresses up in a column-store document of class {@link DocumentType#CLASS_GEOIP}, read with
 * {@link Schema#load} when the configuration space is loaded. The document is the binary resource
 * of the configuration tree named by dataFile.
 * <p>
 * The document's table "ip" holds one row per IPv4 address range: a ranged-int column (memory
 * resident, sorted and unique) with the addresses as 32-bit numbers minus 2^31, so that the
 * signed order of the column is the order of the addresses, and any other columns. A column named
 * after a table of the document is a foreign key holding a row number of that table, whose columns
 * belong to the record as well. The record of an address takes each column under its path from
 * "ip": the ip table's foreign key "location" gives <code>ip.location</code> (the row number),
 * the location table's "city" <code>ip.location.city</code>, its foreign key "country"
 * <code>ip.location.country</code> and the country table's "code"
 * <code>ip.location.country.code</code>; a coordinate column "coordinate" gives
 * <code>ip.location.coordinate.latitude</code> and <code>.longitude</code>. The "text" column
 * of a table names its entries (<code>ip.isp.text</code>, {@link #idToString}). The record also
 * holds the document's version under <code>ip.version</code>.
 */
public class MemDbGeoIpProvider implements GeoIpProvider, ConfigSpaceVisitable, ApplicationListener<ApplicationEvent> {

    private static final Logger logger = Logger.getLogger(MemDbGeoIpProvider.class);

    private static final String ROOT_TABLE = "ip";
    private static final String RANGE_COLUMN_KEY = "range";
    private static final String TEXT_COLUMN = "text";
    private static final String VERSION = "ip.version";

    private String dataFile;

    private ConfigLookup configLookup;

    /**
     * Volatile so a lookup that reads it without the lock still sees the latest document, or null
     * when none is loaded.
     */
    private volatile Schema schema;

    /**
     * @return the name of the document's resource in the configuration tree
     */
    public String getDataFile() {
        return dataFile;
    }

    public void setDataFile(String dataFile) {
        this.dataFile = dataFile;
    }

    /**
     * Loads the document from the configuration space last accepted; the data in use is replaced
     * only when the new document loaded.
     */
    public void initProvider() throws Exception {
        if (configLookup == null) {
            throw new PassMarkException("No configuration to read the geo-IP data " + dataFile + " from");
        }
        // a binary resource's value is its content in Base64, which lookupStream decodes
        String encoded = configLookup.lookupStringedReader(dataFile, null);
        if (encoded == null) {
            throw new PassMarkException("geo-IP data " + dataFile + " missing from the configuration");
        }
        byte[] content = configLookup.lookupStream(encoded);
        // the document is read from a file, mapped into memory; the mapping outlives the file
        File file = File.createTempFile("geoip", ".dat");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content);
            } finally {
                out.close();
            }
            // Loaded into a new instance first, so a document that fails to load leaves the one in
            // use untouched.
            Schema newSchema = new Schema();
            newSchema.load(new DataSource(file), DocumentType.CLASS_GEOIP, false);
            // The write lock waits until lookups holding the read lock are finished.
            READ_WRITE_LOCK.writeLock().lock();
            try {
                schema = newSchema;
            } finally {
                READ_WRITE_LOCK.writeLock().unlock();
            }
            logger.info("Loaded geo-IP data " + dataFile + " version " + newSchema.getVersion() + " of "
                    + newSchema.getTimestamp());
        } finally {
            // The file is removed whether or not the load succeeded; if it cannot be deleted now,
            // it goes when the JVM exits.
            if (!file.delete()) {
                file.deleteOnExit();
            }
        }
    }

    public GeoIpData getGeoIpData(String ip) {
        // Read once, so the whole lookup uses one document even if a reload swaps it meanwhile.
        Schema current = schema;
        GeoIpData data = null;
        // Addresses other than IPv4, and lookups before a document is loaded, get the not-found
        // record.
        if (current != null && IpUtils.isIPv4(ip)) {
            READ_WRITE_LOCK.readLock().lock();
            try {
                Table table = current.getTable(ROOT_TABLE);
                // -1 when no row matches the key, or when the document has no ip table.
                int row = table == null ? -1 : table.queryFirst(RANGE_COLUMN_KEY, new Integer(key(ip)));
                if (row >= 0) {
                    data = new GeoIpData();
                    data.setValue(VERSION, new Integer(current.getVersion()));
                    addRow(current, data, ROOT_TABLE, table, row);
                }
            } catch (PassMarkException e) {
                logger.warn("Unable to read the geo-IP record of " + ip, e);
                // A record half filled before a read failure is dropped for the not-found record.
                data = null;
            } finally {
                READ_WRITE_LOCK.readLock().unlock();
            }
        }
        if (data == null) {
            data = new GeoIpData.GeoIpDataLabeledForNotFound();
        }
        // Both found and not-found records carry the address asked for.
        data.setAddress(ip);
        return data;
    }

    public GeoIpData fromSerializedString(String encoded, int offset) throws GeoIPException {
        return GeoIpData.fromSerializedString(encoded, offset);
    }

    /**
     * @param table the table, or a record key without "ip." such as "location.country"
     * @return the text of the table's row id, null when the table or row has none
     */
    public String idToString(String table, int id) throws GeoIPException {
        Table named = table(table);
        if (named == null) {
            return null;
        }
        try {
            Object text = named.getValue(TEXT_COLUMN, id);
            return text == null ? null : text.toString();
        } catch (PassMarkException e) {
            throw new GeoIPException("Unable to read entry " + id + " of the geo-IP table " + table, e);
        }
    }

    /**
     * @return the row id of the table's entry with that text, -1 when there is none
     */
    public int stringToId(String table, String value) throws GeoIPException {
        Table named = table(table);
        if (named == null) {
            throw new GeoIPException("No geo-IP table " + table);
        }
        return named.queryFirst(TEXT_COLUMN, value);
    }

    /**
     * Lookups return not-found records until the next successful load.
     */
    public void cleanData() {
        READ_WRITE_LOCK.writeLock().lock();
        try {
            schema = null;
        } finally {
            READ_WRITE_LOCK.writeLock().unlock();
        }
    }

    public boolean reload() {
        try {
            initProvider();
            return true;
        } catch (Exception e) {
            logger.error("Unable to reload the geo-IP data " + dataFile, e);
            return false;
        }
    }

    /**
     * Loads the document from the configuration space; a failure raises an alarm and leaves the
     * data in use.
     */
    public void accept(ConfigLookup configLookup) {
        // Kept even when loading fails, so reload retries from this space.
        this.configLookup = configLookup;
        try {
            initProvider();
        } catch (Exception e) {
            logger.error("Unable to load the geo-IP data " + dataFile, e);
            AlarmLogger.alarmEvent(AlarmLogger.CONFIG, "Failed to load geo-IP data " + dataFile + ": " + e.getMessage());
        }
    }

    public void onApplicationEvent(ApplicationEvent event) {
        ConfigSpaceVisitor visitor = new ConfigSpaceVisitorImpl();
        visitor.visit(this, event);
    }

    /**
     * Adds the row's columns under prefix, following the foreign keys.
     */
    private void addRow(Schema current, GeoIpData data, String prefix, Table table, int row) throws PassMarkException {
        for (Iterator names = table.getColumns(); names.hasNext();) {
            String column = (String) names.next();
            if (!table.hasColumn(column, true)) {
                continue; // a column of a joined table, added with that table's row
            }
            Object value = table.getValue(column, row);
            String key = prefix + "." + column;
            Table child = current.getTable(column);
            // The range column (IntRange values) and empty cells are left out of the record.
            if (value == null || value instanceof IntRangeColumn.IntRange) {
                continue;
            } else if (child != null && value instanceof Number) {
                data.setValue(key, value);
                addRow(current, data, key, child, ((Number) value).intValue());
            } else if (value instanceof CoordinateColumn.Coordinate) {
                CoordinateColumn.Coordinate at = (CoordinateColumn.Coordinate) value;
                // Stored as two Float entries; either may be NaN when the document holds no
                // position.
                data.setValue(key + ".latitude", new Float(at.getLatitude()));
                data.setValue(key + ".longitude", new Float(at.getLongitude()));
            } else {
                data.setValue(key, value);
            }
        }
    }

    /**
     * @return the table named by the last part of the name, null when none is loaded
     */
    private Table table(String name) {
        Schema current = schema;
        if (current == null || name == null) {
            return null;
        }
        // Only the part after the last '.' names the table: "location.country" finds table
        // "country", and "isp" finds "isp".
        return current.getTable(name.substring(name.lastIndexOf('.') + 1));
    }

    /**
     * @return the IPv4 address as held in the range column
     */
    static int key(String ip) {
        return ByteBuffer.wrap(IpUtils.toBytes(ip)).getInt() ^ Integer.MIN_VALUE;
    }
}
