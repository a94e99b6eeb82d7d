package com.taldania.utils.memdb;

import com.rsa.csd.api.PassMarkException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;

/**
 * Read-only, random-access view of a column-store document held in a file. Numbers are
 * big-endian. The file is mapped into memory once (so a document may not exceed 2 GB); each
 * {@link Cursor} keeps its own position, so cursors may be used from several threads at once.
 */
public class DataSource {
    private static final Logger logger = Logger.getLogger(DataSource.class);

    private final ByteBuffer buffer;
    private final String name;

    /**
     * Maps the whole file.
     *
     * @param file the document
     * @throws PassMarkException if the file cannot be opened or mapped
     */
    public DataSource(File file) throws PassMarkException {
        // Set before the try so the error messages can name the file.
        this.name = file.getPath();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            FileChannel channel = raf.getChannel();
            // A mapping stays valid after its channel is closed, so the file is closed below; map
            // rejects sizes over Integer.MAX_VALUE with IllegalArgumentException, hence the 2 GB
            // limit.
            this.buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
        } catch (IOException ex) {
            throw new PassMarkException("Cannot map datastore " + name, ex);
        } catch (IllegalArgumentException ex) {
            throw new PassMarkException("Datastore " + name + " is too large to map", ex);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ex) {
                    logger.warn("Cannot close datastore " + name, ex);
                }
            }
        }
    }

    /**
     * Returns a cursor positioned at the given byte offset.
     */
    public Cursor createCursor(long offset) {
        return new Cursor(offset);
    }

    /**
     * Returns the size of the document in bytes.
     */
    public long getSize() {
        return buffer.capacity();
    }

    /**
     * Fills the array with the bytes found at the given offset.
     *
     * @throws PassMarkException if the document ends before the array is full
     */
    public void read(byte[] data, long offset) throws PassMarkException {
        // A duplicate has its own position, so reads from several threads never move the shared
        // buffer's; the cursors use absolute gets for the same reason.
        ByteBuffer view = buffer.duplicate();
        view.position(index(offset, data.length));
        view.get(data);
    }

    /**
     * Checks that length bytes exist at offset and returns the offset as a buffer index.
     */
    private int index(long offset, int length) throws PassMarkException {
        // With a 100-byte document, 4 bytes at offset 98 end at 102 and are refused.
        if (offset < 0 || offset + length > buffer.capacity()) {
            throw new PassMarkException("Read of " + length + " bytes at offset " + offset
                    + " is outside datastore " + name + " (" + buffer.capacity() + " bytes)");
        }
        // Lossless: offset + length fits in the capacity, which is at most Integer.MAX_VALUE.
        return (int) offset;
    }

    /**
     * Reads values one after another from a position in the document.
     */
    public class Cursor {
        /**
         * Not synchronized; one cursor is used by one thread at a time.
         */
        private long position;

        Cursor(long position) {
            this.position = position;
        }

        /**
         * Returns the offset of the next value to be read.
         */
        public long getPosition() {
            return position;
        }

        public byte readByte() throws PassMarkException {
            // The position moves only after a successful read, so a failed read leaves the cursor
            // in place.
            byte value = buffer.get(index(position, 1));
            position += 1;
            return value;
        }

        public short readShort() throws PassMarkException {
            short value = buffer.getShort(index(position, 2));
            position += 2;
            return value;
        }

        public int readInt() throws PassMarkException {
            int value = buffer.getInt(index(position, 4));
            position += 4;
            return value;
        }

        public long readLong() throws PassMarkException {
            long value = buffer.getLong(index(position, 8));
            position += 8;
            return value;
        }

        public float readFloat() throws PassMarkException {
            float value = buffer.getFloat(index(position, 4));
            position += 4;
            return value;
        }

        /**
         * Reads a field of the given width in bytes; the string is UTF-8 and ends at the first
         * zero byte or at the end of the field.
         */
        public String readString(int length) throws PassMarkException {
            byte[] field = new byte[length];
            // The whole field must lie in the document, and the cursor skips its full width: an
            // 8-byte field holding "abc" then zeros gives "abc" and moves 8.
            read(field, position);
            position += length;
            int end = 0;
            while (end < length && field[end] != 0) {
                end++;
            }
            return decode(field, end);
        }

        /**
         * Reads a UTF-8 string ending in a zero byte, and moves past that byte.
         */
        public String readString() throws PassMarkException {
            // A length of 0 checks only that the position is within the document.
            int start = index(position, 0);
            int end = start;
            while (end < buffer.capacity() && buffer.get(end) != 0) {
                end++;
            }
            if (end == buffer.capacity()) {
                throw new PassMarkException("Unterminated string at offset " + position
                        + " in datastore " + name);
            }
            byte[] text = new byte[end - start];
            read(text, position);
            // The +1 skips the terminating zero byte.
            position += text.length + 1;
            return decode(text, text.length);
        }

        private String decode(byte[] data, int length) throws PassMarkException {
            try {
                // Malformed UTF-8 bytes are replaced, not rejected.
                return new String(data, 0, length, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                throw new PassMarkException("Can't find UTF-8 encoder!?", ex);
            }
        }
    }
}
