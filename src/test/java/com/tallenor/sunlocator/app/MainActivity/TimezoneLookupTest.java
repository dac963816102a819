/*
 * Tests the "Of the place" button, which asks a web service for the time zone at the place's
 * coordinates and redraws the time in that zone. Each test either starts TimeZoneStandIn or points
 * the TimeZoneStandIn.SETTING system property at its own local address, and the @After method
 * clears the property so the next test does not inherit it. The screen starts in Tokyo time, so a
 * successful lookup moves the shown time from 18:00 to 10:00, while a failed one moves it to the
 * JVM default zone. The flow is: click, progress bar and querying text shown, idle() delivers the
 * result on the main thread, progress bar hidden.
 */
package com.tallenor.sunlocator.app.MainActivity;

import static com.tallenor.sunlocator.app.MainActivity.MainScreen.idle;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.message;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.restored;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tallenor.sunlocator.host.TimeZoneStandIn;
import com.tallenor.sunlocator.lite.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimezoneLookupTest {

    @After
    public void clearSetting() {
        // Removes the service address so later tests start without it.
        System.clearProperty(TimeZoneStandIn.SETTING);
    }

    /** Zurich, shown in Tokyo time: 1 March 2024, 18:00 JST is 10:00 CET. */
    private static MainActivity zurichInTokyoTime() {
        GregorianCalendar tokyo = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"));
        // Clears seconds and milliseconds so the shown time is exactly 18:00.
        tokyo.clear();
        tokyo.set(2024, Calendar.MARCH, 1, 18, 0);
        return restored("Zurich", 47.3769, 8.5417, tokyo);
    }

    /** Presses "Of the place"; the lookup runs, its result waits for the main thread. */
    private static void lookUp(MainActivity activity) {
        ArrayList<View> button = new ArrayList<>();
        // Finds the button by its label text. get(0) throws if no view shows that text.
        activity.getWindow().getDecorView().findViewsWithText(button, activity.getString(R.string.ButtonZoneOfPlace), View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
    }

    private static void assertFellBackToTheDevice(MainActivity activity, String expectedMessage) {
        assertEquals(expectedMessage, message(activity));
        SimpleDateFormat shown = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        shown.setTimeZone(TimeZone.getDefault());
        // 09:00 UTC is the same instant as 10:00 CET and 18:00 JST. Formatting it in the default
        // zone gives the expected fallback text on a machine set to any zone.
        GregorianCalendar instant = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        instant.clear();
        instant.set(2024, Calendar.MARCH, 1, 9, 0);
        assertEquals(shown.format(instant.getTime()), text(activity, R.id.textTime));
        // The progress bar is hidden on failure as well as on success.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarTimezone).getVisibility());
    }

    @Test
    public void placeInZurichGetsItsZoneFromTheService() throws Exception {
        TimeZoneStandIn.start();
        MainActivity activity = zurichInTokyoTime();
        // Before the lookup the time is shown in the Tokyo zone it was restored with.
        assertEquals("01-Mar-2024 18:00", text(activity, R.id.textTime));
        lookUp(activity);
        // The result waits for the main looper, so the pending state can be observed here.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarTimezone).getVisibility());
        assertEquals(activity.getString(R.string.TimezoneQueryingServer), text(activity, R.id.textTimezone));

        // Runs the posted result on the main thread.
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarTimezone).getVisibility());
        assertEquals("01-Mar-2024 10:00", text(activity, R.id.textTime));
        TimeZone zurich = TimeZone.getTimeZone("Europe/Zurich");
        // false asks for the standard-time name, which applies on 1 March, followed by the short
        // zone name in parentheses.
        assertEquals(zurich.getDisplayName(false, TimeZone.LONG) + " (CET)", text(activity, R.id.textTimezone));
        assertEquals(activity.getString(R.string.MainTitleTimezone) + ": " + zurich.getDisplayName(), message(activity));
    }

    @Test
    public void answerWithoutZoneShowsTheStatusAndFallsBackToTheDeviceZone() throws Exception {
        // Port 0 lets the system pick a free port. The server listens on loopback only.
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers HTTP 200 on the timezone path with a status other than a zone, so this covers a
        // reply that parses but carries no zone.
        service.createContext("/maps/api/timezone/json", exchange -> {
            byte[] body = "{\"status\":\"OVER_QUERY_LIMIT\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        service.start();
        try {
            System.setProperty(TimeZoneStandIn.SETTING, "http://127.0.0.1:" + service.getAddress().getPort());
            MainActivity activity = zurichInTokyoTime();
            lookUp(activity);
            // The status text is appended in quotes after the server-error message.
            assertFellBackToTheDevice(activity, activity.getString(R.string.TimezoneServerError) + " : 'OVER_QUERY_LIMIT'");
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            service.stop(0);
        }
    }

    @Test
    public void noServiceListeningFallsBackToTheDeviceZone() throws Exception {
        int closedPort;
        // Binding and then closing a socket yields a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(TimeZoneStandIn.SETTING, "http://127.0.0.1:" + closedPort);
        MainActivity activity = zurichInTokyoTime();
        lookUp(activity);
        // No reply arrives, so the message has no status suffix.
        assertFellBackToTheDevice(activity, activity.getString(R.string.TimezoneServerError));
    }
}
