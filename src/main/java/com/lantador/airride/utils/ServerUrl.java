package com.lantador.airride.utils;

/**
 * The server setting: when the system property airride.server (e.g. http://127.0.0.1:8080) is
 * set, a server URL's scheme and host(:port) are replaced by it; otherwise the URL stays as is.
 */
public class ServerUrl {
    public static final String PROPERTY = "airride.server";

    public static String rewrite(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int serverHost = server.indexOf("://");
        int serverPath = server.indexOf('/', serverHost < 0 ? 0 : serverHost + 3);
        if (serverPath >= 0) {
            server = server.substring(0, serverPath);
        }
        int host = url.indexOf("://");
        int path = url.indexOf('/', host < 0 ? 0 : host + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
