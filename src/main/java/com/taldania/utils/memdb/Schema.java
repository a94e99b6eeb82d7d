package com.taldania.utils.memdb;

import com.taldania.utils.AlarmLogger;
import com.rsa.csd.api.PassMarkException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds an in-memory copy of a datastore's schema and its tables.
 */
public class Schema implements ISchema {
	private static final Logger logger = Logger.getLogger(Schema.class);

	public static final int VERSION_TRANSITION = 0;
	/**
	 * 183 days times 86,400,000 ms per day is 15,811,200,000 ms, too big for an int, so the L
	 * suffix is needed.
	 */
	private static final long SIX_MONTHS = 183L * 86400000L; // six months
															   // in
															   // milliseconds
	private static final int DB_MAGIC = 0x3ccd8e00;
	/**
	 * Checksum is read in 4096-byte chunks.
	 */
	private static final int CHUNK_SIZE = 0x1000;
	private static final int MAJOR_VERSION = 0x0000;
	private static final int MINOR_VERSION = 0x0001;
	/**
	 * Store header is magic, checksum, two short versions and spec: 4+4+2+2+4 = 16 bytes.
	 */
	private static final int STORE_HEADER_SIZE = 16;
	/**
	 * Schema header is an 8-byte timestamp plus a 4-byte version = 12 bytes, so the first span
	 * starts at offset 28.
	 */
	private static final int SCHEMA_HEADER_SIZE = 12; // timestamp +
	                                                  // schema version

	private volatile Map tables = new HashMap();
	private int version = VERSION_TRANSITION;
	private Date timestamp = null;

	/**
	 * Guards the swap of tables, timestamp and version during load.
	 */
	private Object updateMutex = new Object();

	public int getVersion() {
		return version;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public boolean validate(DataSource store, int expectedType, boolean shallow)
			throws PassMarkException {
		if (null == store) {
			logger.warn("Null datastore.");
			return false;
		}
		// sanity check the files.
		DataSource.Cursor c = store.createCursor(0L);
		// Check the magic cookie.
		int magic = c.readInt();
		if (DB_MAGIC != magic) {
			logger.warn("Encountered bad magic number in datastore.");
			return false;
		}
		// Check the checksum.
		int checksum = c.readInt();
		if (!shallow) {
			long size = store.getSize();
			long currSum = 0L;
			byte[] b = new byte[CHUNK_SIZE];
			// Checksum covers every byte after the magic and checksum fields, up to the end of the
			// store.
			for (long offset = c.getPosition(); offset < size; offset += b.length) {
				// The last chunk may be short; the buffer is then resized so only the remaining
				// bytes are read and summed.
				long toRead = size - offset;
				if (toRead > CHUNK_SIZE)
					toRead = CHUNK_SIZE;
				else
					b = new byte[(int) toRead];
				store.read(b, offset);
				for (int i = 0; i < toRead; i++)
					currSum += b[i] & 0xFF;
				// we want a 32-bit value
				currSum &= 0x0ffffffffL;
			}
			if ((int) currSum != checksum) {
				logger.warn("Datastore checksum evaluates to "
						+ (int) currSum + "; expected " + checksum + ".");
				return false;
			}
		}
		// Check the major version
		int majVer = c.readShort();
		if (MAJOR_VERSION != majVer) {
			logger
					.warn("Datastore major version is not compatible with current code.");
			return false;
		}
		// Check the point version - a difference here is acceptable.
		int minVer = c.readShort();
		// An older minor version passes silently; a newer one only logs a warning.
		if (MINOR_VERSION < minVer) {
			logger
					.warn("Datastore minor version is newer than code - it should work, but check logs.");
		}
		// Check to see whether we got the expected kind of data
		// store: 0x40000000 marks a test document, 0x80000000 a
		// delta, and the low byte holds the document class.
		int spec = c.readInt();
		// The test bit must match exactly, in both directions.
		if ((expectedType & 0x40000000) != (spec & 0x40000000)) {
			logger
					.warn("This is a test document - it should not be used in a production system.");
			return false;
		}
		// A delta store is refused where a full datastore is expected.
		if (0 != (spec & 0x80000000)
				&& 0 == (expectedType & 0x80000000)) {
			logger
					.warn("This is a delta to be applied to another datastore.  It cannot be used as a datastore itself.");
			return false;
		}
		if ((spec & 0xff) != (expectedType & 0xff)) {
			logger
					.warn("Datastore does not contain expected document class.");
			return false;
		}
		// We're happy.
		return true;
	}

	public void load(DataSource sdsioStore, int expectedType,
			boolean shallow) throws PassMarkException {
		// sanity check the stream
		if (null == sdsioStore) {
			logger.warn("Null channel passed to Schema.load - ignoring.");
			return;
		}
		// sanity check the file.
		if (false == validate(sdsioStore, expectedType, true)) {
			logger.error("Datastore fails basic sanity checks!");
			AlarmLogger.alarmEvent(AlarmLogger.DATASTORE, "Datastore for in-memory database of type " + expectedType + " fails basic sanity checks");
			throw new PassMarkException(
					"Datastore fails basic sanity checks!");
		}

		// The updateMutex serializes updates of the schema
		// fields (tables, timestamp, version).
		synchronized (updateMutex) {
			DataSource.Cursor c = sdsioStore.createCursor(STORE_HEADER_SIZE);
			Date theTime = new Date(c.readLong());
			// mark the schema as in transition while tables are
			// placed into the existing map.
			if (shallow) {
				// In shallow mode the version reads as transition while tables are added one by
				// one.
				version = VERSION_TRANSITION;
			}
			int schemaVers = c.readInt();

			// now, read the schema file.
			// The first Span in the schema specifies the
			// table of tables,
			// which contains information allowing us to
			// access other tables.
			Span spanTableSpan = new Span();
			spanTableSpan.load(sdsioStore, STORE_HEADER_SIZE
					+ SCHEMA_HEADER_SIZE);
			if (0 == (Span.TYPE_TABLE & spanTableSpan.getSpanType())) {
				AlarmLogger.alarmEvent(AlarmLogger.DATASTORE, "Datastore for in-memory database of type " + expectedType + " contains corrupt schema");
				throw new PassMarkException(
						"Encountered unexpected span type "
								+ spanTableSpan.getSpanType()
								+ " when reading schema");
			}

			Map scope = new HashMap();
			// Tables are loaded from last to first so each one can find, in scope, the tables that
			// come after it.
			for (int i = spanTableSpan.getRowCount() - 1; i >= 0; i--) {
				Table t = new Table();
				// Table entries are packed at a fixed entry size from the span's row start.
				t.load(
						sdsioStore,
						spanTableSpan.getRowStart() + i
								* spanTableSpan.getSpanEntrySize(),
						scope);
				if (shallow) {
					Map next = new HashMap(tables);
					next.put(t.getName(), t);
					tables = next;
				}
				scope.put(t.getName(), t);
			}
			// The map is replaced whole, so tables missing from the new store are dropped.
			tables = scope;
			timestamp = theTime;
			version = schemaVers;
		}

	}

	public Table getTable(String name) {
		return (Table) tables.get(name);
	}

}
