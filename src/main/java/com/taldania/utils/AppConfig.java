/*
 * Looks up named settings held in Spring config beans, falling back along a parent chain and then
 * to the caller's default. getConfig picks the bean named by a class name or string, then the
 * "global" bean, then a proxy that fetches the bean on first read; the typed getters all resolve
 * through getObject.
 */
package com.taldania.utils;

import java.util.Map;

public class AppConfig {
    private static final String GLOBAL_CONFIG = "global";

    public static AppConfig getConfig(Object configName) {
        AppConfig cfg = null;
        String name = null;

        if (configName == null) configName = GLOBAL_CONFIG;
        if (configName instanceof Class) name = ((Class)configName).getName();
        else if (configName instanceof String) name = (String)configName;
        else throw new IllegalArgumentException("Illegal AppConfig key type");

        cfg = (AppConfig)AppContext.getOptionalBean(name, AppConfig.class);
        // Skipped when the name already is global, so the same bean is not looked up twice.
        if (cfg == null && !name.equals(GLOBAL_CONFIG))
            cfg = (AppConfig)AppContext.getOptionalBean(GLOBAL_CONFIG, AppConfig.class);
        if (cfg == null) cfg = new AppConfigProxy(name);
        return cfg;
    }

    public void setParent(AppConfig parent) { if (parent != this) this.parent = parent; }
    public void setParameters(Map parameters) { this.parameters = parameters; }
    protected AppConfig getParent() { return parent != this ? parent : null; }
    protected Object getParameter(String name) { return (parameters != null) ? parameters.get(name) : null; }

    public Object getObject(String name, Object defaultValue) {
        Object value = getParameter(name);
        // A null default here means the caller's default is applied once, after the whole parent
        // chain misses.
        if (value == null && getParent() != null)
            value = getParent().getObject(name, null);
        return (value != null) ? value : defaultValue;
    }

    public String getString(String name, String defaultValue) {
        final Object value = getObject(name, null);
        if (value == null) return defaultValue;
        return value.toString();
    }

    public int getInteger(String name, int defaultValue) {
        final String value = getString(name, null);
        if (value == null) return defaultValue;
        try { return Integer.parseInt(value); }
        catch (NumberFormatException ex) { return defaultValue; }
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        final String value = getString(name, null);
        if (value == null) return defaultValue;
        // Any value other than "true", ignoring case, such as "yes", gives false rather than the
        // default.
        return Boolean.valueOf(value);
    }

    private AppConfig parent;
    private Map parameters;
}
