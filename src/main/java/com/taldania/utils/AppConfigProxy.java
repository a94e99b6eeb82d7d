/*
 * Defers the Spring bean lookup for a config name until a parameter or parent is first read; while
 * no bean of that name exists both read as null, and each call tries again.
 */
package com.taldania.utils;

class AppConfigProxy extends AppConfig {
    public AppConfigProxy(String name) { this.name = name; }
    protected AppConfig getParent() {
        if (impl == null && !init()) return null;
        return impl.getParent();
    }
    protected Object getParameter(String name) {
        if (impl == null && !init()) return null;
        return impl.getParameter(name);
    }
    private boolean init() {
        impl = (AppConfig)AppContext.getSpringBean(name, AppConfig.class, true);
        return impl != null;
    }
    private String name;
    private AppConfig impl;
}
