package com.tallenor.sunlocator.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

/**
 * Starts the time zone web service stand-in (stubs/com/google/maps/timezone) in a process of its
 * own, once, and points the app's time zone service setting at it.
 */
public class TimeZoneStandIn {
    public static final String SETTING = "com.tallenor.sunlocator.timezone.server";
    private static String address;

    public static synchronized String start() throws Exception {
        if (address == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.google.maps.timezone.TimeZoneService", "0")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            address = out.readLine();
            if (address == null) throw new IllegalStateException("the time zone stand-in did not start: " + server.waitFor(1, TimeUnit.SECONDS));
        }
        System.setProperty(SETTING, address);
        return address;
    }
}
