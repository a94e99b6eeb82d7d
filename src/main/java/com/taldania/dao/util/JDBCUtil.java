package com.taldania.dao.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * JDBC clean-up helper for the stored-procedure and plain JDBC data access classes.
 */
public class JDBCUtil {

    private static final Logger logger = Logger.getLogger(JDBCUtil.class);

    /**
     * Closes the result set, then the statement, then the connection. Any of them may be null;
     * a failure to close one is logged and does not stop the others from being closed.
     */
    public static void closeAll(Connection connection, Statement statement, ResultSet resultSet) {
        // Closed innermost first: the result set belongs to the statement and the statement to the
        // connection.
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                logger.warn("Unable to close result set", e);
            }
        }
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                logger.warn("Unable to close statement", e);
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.warn("Unable to close connection", e);
            }
        }
    }

    /**
     * Only static helpers; never instantiated.
     */
    private JDBCUtil() {
    }
}
