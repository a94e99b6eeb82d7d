/*
 * Serves one config space's bean XML to Spring as a resource. getInputStream walks the space's
 * navigator and skips definitions in the resource group. It appends each other bean's text after
 * HEADER, followed by CRLF, closes with FOOTER and returns the UTF-8 bytes as an in-memory stream.
 * A null definition or a missing value fails the whole read. PassMarkConfigException from the
 * space is wrapped, so IOException is the only failure a caller of the Resource methods sees.
 */
package com.taldania.config.context;

import com.taldania.config.PassMarkConfigException;
import com.taldania.config.admin.ConfigAdmin;
import com.taldania.config.bean.ConfigDefinition;
import com.taldania.config.bean.ConfigDefinitionNavigator;
import com.taldania.config.bean.ConfigSpace;
import com.taldania.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.AbstractResource;

/**
 * The bean definitions of one config space as a single Spring &lt;beans&gt; document, with the same
 * namespaces and header as the group files ConfigSpace.toFile writes. Resource definitions are
 * left out. The document is built anew on every read, from the definitions the space holds then.
 */
public class ConfigResource extends AbstractResource {

    /**
     * Start of the document, as ConfigSpace.toFile starts each group file.
     */
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<beans xmlns=\"http://www.springframework.org/schema/beans\" \n"
            + "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:tx=\"http://www.springframework.org/schema/tx\"\n"
            + "\txmlns:p=\"http://www.springframework.org/schema/p\" xmlns:aop=\"http://www.springframework.org/schema/aop\"\n"
            + "\txmlns:context=\"http://www.springframework.org/schema/context\"\n"
            + "\txsi:schemaLocation=\"\n"
            + "\thttp://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.5.xsd\n"
            + "\thttp://www.springframework.org/schema/aop http://www.springframework.org/schema/aop/spring-aop-2.5.xsd\n"
            + "\thttp://www.springframework.org/schema/context http://www.springframework.org/schema/context/spring-context-2.5.xsd\n"
            + "\thttp://www.springframework.org/schema/tx http://www.springframework.org/schema/tx/spring-tx-2.5.xsd\">\n\n"
            + "<tx:annotation-driven proxy-target-class=\"false\" />\r\n";

    /**
     * Appended after the last bean, so a space with no beans gives a document holding only the
     * header's tx:annotation-driven element.
     */
    private static final String FOOTER = "</beans>";

    /**
     * Read afresh on every getInputStream call, so definitions changed in the space show in the
     * next read.
     */
    private final ConfigSpace configSpace;

    /**
     * @param configSpace the space whose definitions make up the document
     */
    public ConfigResource(ConfigSpace configSpace) {
        // Stored as given; a null space fails only once getDescription or getInputStream runs.
        this.configSpace = configSpace;
    }

    /**
     * @see org.springframework.core.io.Resource#getDescription()
     */
    public String getDescription() {
        // AbstractResource also returns this text from toString, so it names the resource in
        // Spring's messages.
        return "definitions of config space [" + configSpace.getSpaceName() + "]";
    }

    /**
     * @see org.springframework.core.io.InputStreamSource#getInputStream()
     */
    public InputStream getInputStream() throws IOException {
        StringBuffer buffer = new StringBuffer(HEADER);
        try {
            // The beans appear in the document in the order the navigator yields them.
            ConfigDefinitionNavigator navigator = configSpace.getNavigator();
            while (navigator.hasNext()) {
                ConfigDefinition configDefinition = navigator.next();
                // A null entry aborts the read instead of being skipped, so a document with beans
                // missing is never returned.
                if (configDefinition == null) {
                    throw new IOException("config space " + configSpace.getSpaceName()
                            + " holds an invalid definition");
                }
                // Resource-group values are resource content, possibly Base64, not bean XML, and
                // would break the document.
                if (ConfigAdmin.RESOURCE_GROUP_NAME.equals(configDefinition.getGroupName())) {
                    continue;
                }
                // Both the holder and its text are checked; an empty string passes and adds only a
                // blank line.
                if (configDefinition.getConfigValue() == null
                        || configDefinition.getConfigValue().getValue() == null) {
                    throw new IOException("bean " + configDefinition.getConfigName() + " in config space "
                            + configSpace.getSpaceName() + " has no value");
                }
                buffer.append(configDefinition.getConfigValue().getValue());
                // The separator keeps two definitions from running together on one line.
                buffer.append("\r\n");
            }
        } catch (PassMarkConfigException e) {
            // The cause is kept; nothing built so far is returned.
            throw new IOException("failed to read the definitions of config space "
                    + configSpace.getSpaceName() + ": " + e.getMessage(), e);
        }
        buffer.append(FOOTER);
        // UTF-8 matches the encoding named in HEADER's XML declaration; the whole document is held
        // in memory.
        return new ByteArrayInputStream(buffer.toString().getBytes(Utils.UTF8));
    }
}
