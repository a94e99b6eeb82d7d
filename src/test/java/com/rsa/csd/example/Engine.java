package com.rsa.csd.example;

import static org.junit.Assert.assertTrue;

import com.taldania.config.admin.ConfigTool;

import java.util.concurrent.Callable;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The engine's start for the tests, as SignInExample and the web application do it: the host context
 * (applicationContext.xml, which applies the schema), then ConfigTool.load of a PMRoot tree from the
 * classpath without the database. Call start() in @BeforeClass and stop() in @AfterClass.
 */
public class Engine {

    private static ClassPathXmlApplicationContext host;

    /** Starts with the shipped tree (src/main/resources/PMRoot). */
    public static ClassPathXmlApplicationContext start() {
        return start("PMRoot");
    }

    /** Starts with the tree at the given classpath directory. */
    public static ClassPathXmlApplicationContext start(String tree) {
        // ConfigTool loads once per JVM unless told again
        ConfigTool.enableReload();
        host = new ClassPathXmlApplicationContext("applicationContext.xml");
        assertTrue("ConfigTool.load", ConfigTool.load(null, "true", null, tree, "PMDefaultConfigs", null, null, null));
        return host;
    }

    /** Runs API calls in one transaction of the host, as a host does (SignInExample.inTransaction). */
    public static <T> T inTransaction(Callable<T> work) throws Exception {
        return SignInExample.inTransaction(work);
    }

    public static void stop() {
        if (host != null) {
            host.close();
            host = null;
        }
        ConfigTool.enableReload();
    }
}
