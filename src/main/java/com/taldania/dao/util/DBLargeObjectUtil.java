package com.taldania.dao.util;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.CLOB;

import org.apache.log4j.Logger;

public class DBLargeObjectUtil {

    protected static Logger logger = Logger.getLogger(DBLargeObjectUtil.class);
    private static final int BUFFER_SIZE = 32 * 1024;   // 32 KB

    /**
     * Creates a temporary CLOB holding the given data.
     *
     * @param conn the connection to create the CLOB on
     * @param clobData the text to write into the CLOB
     * @return the temporary CLOB
     * @throws Exception
     */
    public static CLOB getCLOB(Connection conn, String clobData) throws Exception {
        CLOB tempClob = null;
        try {
            // The CLOB lives for the whole database session and is cached, so the caller must free
            // it when done.
            tempClob = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
            tempClob.open(CLOB.MODE_READWRITE);

            Writer tempClobWriter = tempClob.getCharacterOutputStream();
            // A null clobData makes write throw, which lands in the catch below.
            tempClobWriter.write(clobData);
            tempClobWriter.flush();
            tempClobWriter.close();

            tempClob.close();

        } catch (Exception exp) {
            logger.error( exp );
            try {
                if (tempClob != null) {
                    tempClob.freeTemporary();
                }
            } catch (Exception e) {
                logger.error( e );
            }
            throw exp;
        }

        // On failure the CLOB has already been freed and the exception is passed on to the
        // caller.
        return tempClob;
    }

    /**
     * Reads the whole content of a CLOB into a String.
     *
     * @param clob the CLOB to read
     * @return the CLOB content, or null if there is none
     * @throws java.sql.SQLException
     * @throws java.io.IOException
     */
    public static String getStringFromClob(Clob clob) throws SQLException, IOException {

        if (clob == null) return null;

        Reader clobReader = clob.getCharacterStream();
        if (clobReader == null)
            return null;

        // The text is copied in blocks of 32 KB, which is 32768 characters, until read returns -1.
        char[] charbuffer = new char[BUFFER_SIZE];
        Writer writer = new CharArrayWriter(BUFFER_SIZE);
        int charsread;
        while (true) {
            charsread = clobReader.read(charbuffer);
            if (charsread == -1)
                break;
            writer.write(charbuffer, 0, charsread);
        }

        // The reader is not closed if a read throws part way through.
        clobReader.close();

        return writer.toString();
    }
}
