package com.calroro.csongs.networkcalls;

/**
 * The one setting that points the app's network layer at another server: the system property
 * {@code csongs.backend}, e.g. {@code http://127.0.0.1:8080}. When it is set, a URL keeps its path and
 * query and takes the setting's scheme, host and port (ws for WebSocket URLs); unset, URLs stay as given.
 */
public final class Backend {
    public static final String PROPERTY = "csongs.backend";

    private Backend() {
    }

    public static String url(String given) {
        String base = System.getProperty(PROPERTY);
        int start = given == null ? -1 : given.indexOf("://");
        if (base == null || base.isEmpty() || start < 0) {
            return given;
        }
        int path = given.indexOf('/', start + 3);
        String rest = path < 0 ? "" : given.substring(path);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (given.startsWith("ws")) {
            base = "ws" + base.substring(base.indexOf("://"));
        }
        return base + rest;
    }
}
