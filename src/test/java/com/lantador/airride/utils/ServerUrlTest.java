/*
 * Checks ServerUrl.rewrite against the airride.server system property. It covers a URL left
 * unchanged when the property is unset, scheme, host and port replaced with the path kept, and a
 * trailing slash in the setting not doubled.
 */
package com.lantador.airride.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The server setting: airride.server replaces a server URL's scheme and host only when it is set. */
public class ServerUrlTest {

    @Test
    public void rewriteReplacesSchemeAndHostWhenTheSettingIsSet() {
        // System properties are JVM-wide, so the prior value is saved and restored in finally to
        // keep other tests unaffected.
        String saved = System.getProperty(ServerUrl.PROPERTY);
        try {
            System.clearProperty(ServerUrl.PROPERTY);
            assertEquals("http://203.0.113.10/CXM/login.php", ServerUrl.rewrite("http://203.0.113.10/CXM/login.php"));

            System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:8080");
            assertEquals("http://127.0.0.1:8080/CXM/login.php", ServerUrl.rewrite("http://203.0.113.10/CXM/login.php"));
            // The path survives whatever the original host was.
            assertEquals("http://127.0.0.1:8080/CXM/register.php", ServerUrl.rewrite("http://203.0.113.1/CXM/register.php"));
            assertEquals("http://127.0.0.1:8080/CXM/upload/1_a.png", ServerUrl.rewrite("http://203.0.113.10/CXM/upload/1_a.png"));

            // The setting ends in "/" and the path starts with "/", yet the result has a single
            // slash.
            System.setProperty(ServerUrl.PROPERTY, "https://10.0.2.2:9000/");
            assertEquals("https://10.0.2.2:9000/api/saveActivity.php",
                    ServerUrl.rewrite("http://203.0.113.10/api/saveActivity.php"));
        } finally {
            if (saved == null) {
                System.clearProperty(ServerUrl.PROPERTY);
            } else {
                System.setProperty(ServerUrl.PROPERTY, saved);
            }
        }
    }
}
