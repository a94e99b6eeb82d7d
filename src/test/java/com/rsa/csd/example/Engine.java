package com.rsa.csd.example;

import static org.junit.Assert.assertTrue;

import com.taldania.config.admin.ConfigTool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;

/**
 * The engine's start for the tests, as SignInExample and the web application do it: the host context
 * (applicationContext.xml, which applies the schema), then ConfigTool.load of a PMRoot tree from the
 * classpath without the database. Call start() in @BeforeClass and stop() in @AfterClass.
 */
public class Engine {

    /**
     * Only one host context at a time; start() overwrites this field without closing an earlier
     * host, so each start() needs its stop().
     */
    private static ClassPathXmlApplicationContext host;

    /** Starts with the shipped tree (src/main/resources/PMRoot). */
    public static ClassPathXmlApplicationContext start() {
        return start("PMRoot");
    }

    /** Starts with the tree at the given classpath directory. */
    public static ClassPathXmlApplicationContext start(String tree) {
        // ConfigTool loads once per JVM unless told again
        ConfigTool.enableReload();
        // The host context comes first because it applies the schema that the loaded tree's spaces
        // use.
        host = new ClassPathXmlApplicationContext("applicationContext.xml");
        // A false from load fails the caller's @BeforeClass, so no test runs against a half-loaded
        // tree.
        assertTrue("ConfigTool.load", ConfigTool.load(null, "true", null, tree, "PMDefaultConfigs", null, null, null));
        return host;
    }

    /** Runs API calls in one transaction of the host, as a host does (SignInExample.inTransaction). */
    public static <T> T inTransaction(Callable<T> work) throws Exception {
        return SignInExample.inTransaction(work);
    }

    /**
     * A connection of its own to the host context's database (jdbc.properties; a system property
     * overrides the file, as in the host context), also before the host starts.
     */
    public static Connection connect() throws Exception {
        Properties jdbc = new Properties();
        jdbc.load(new ClassPathResource("jdbc.properties").getInputStream());
        // Only the URL can be overridden by a system property; the user name and password always
        // come from the file.
        return DriverManager.getConnection(System.getProperty("jdbc.url", jdbc.getProperty("jdbc.url")),
                jdbc.getProperty("jdbc.username"), jdbc.getProperty("jdbc.password"));
    }

    /** Runs one SQL statement with its values as parameters, on a connection of its own. */
    public static void execute(String sql, Object... values) throws Exception {
        // Each call opens its own connection, so the statement is not part of any host transaction
        // and JDBC's default auto-commit commits it at once.
        Connection connection = connect();
        try {
            PreparedStatement statement = connection.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                // JDBC parameter indexes start at 1, so values[0] binds the first '?'.
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();
        } finally {
            connection.close();
        }
    }

    public static void stop() {
        // A null host makes stop() harmless when start() failed or stop() runs twice.
        if (host != null) {
            host.close();
            host = null;
        }
        // Reload is enabled again so the next test class's start() loads its own tree.
        ConfigTool.enableReload();
    }
}
