/*
 * Covers saved places. Saving from the main screen appends a "name;lat;lon" line to the file
 * SunLocatorPositionList, and the list screen shows that file's lines as rows. Picking a row
 * finishes the list with a result that the main screen takes as its place under request code 21.
 * Deleting asks first and then rewrites the file. An empty file makes the list offer three
 * examples with a toast.
 */
package com.tallenor.sunlocator.app.MainActivity;

import static com.tallenor.sunlocator.app.MainActivity.MainActivityTest.coordinatesDialog;
import static com.tallenor.sunlocator.app.MainActivity.MainActivityTest.type;
import static com.tallenor.sunlocator.app.MainActivity.MainActivityTest.zurich;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.idle;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.message;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.press;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.restored;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallenor.sunlocator.lite.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PositionListActivityTest {

    /**
     * Reads the whole list file as UTF-8, so its exact text can be compared.
     */
    private static String savedList() throws Exception {
        try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput("SunLocatorPositionList")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The row is built by the adapter with a null convertView, so its click handlers are attached
     * fresh.
     */
    private static View row(PositionListActivity list, int index) {
        ListView rows = list.findViewById(R.id.positionList);
        return rows.getAdapter().getView(index, null, rows);
    }

    @Test
    public void savedPlaceIsListedAndPickedBack() throws Exception {
        // Without a place Save shows nothing, and the screen goes on working.
        MainActivity main = MainScreen.launched();
        // With no place yet, Save opens neither a naming dialog nor the "locationSave" fragment.
        press(main, "Save");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(main.getFragmentManager().findFragmentByTag("locationSave"));
        CoordinatesDialogFragment coordinates = coordinatesDialog(main);
        type(coordinates, R.id.editText, "46.948");
        type(coordinates, R.id.editText2, "7.4474");
        coordinates.getView().findViewById(R.id.button13).performClick();
        press(main, "Save");
        AlertDialog naming = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(naming).getView()).setText("Bern; old town");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The file keeps the coordinates as typed, 46.948, while the screen shows four decimals,
        // 46.9480.
        assertEquals("Bern old town;46.948;7.4474\n", savedList());
        assertEquals(main.getString(R.string.LocationSavingLocationSaved), message(main));
        assertEquals("Bern old town\nLat: 46.9480\nLon: 7.4474", text(main, R.id.textLocation));

        // A fresh screen is restored at Zurich. The list file still holds Bern from above.
        main = restored("Zurich", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        press(main, "Saved places");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // 21 is the request code that the main screen uses for the saved-places list.
        assertEquals(21, request.requestCode);
        PositionListActivity list = Robolectric.buildActivity(PositionListActivity.class, request.intent).setup().get();
        View bern = row(list, 0);
        assertEquals("Bern old town", ((TextView) bern.findViewById(R.id.pos_name)).getText().toString());
        // Clicking the latitude text of a row picks that row and finishes the list.
        bern.findViewById(R.id.pos_lat).performClick();
        assertTrue(list.isFinishing());
        // The result code and intent are handed back by hand, and the picked name and coordinates
        // replace Zurich.
        shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("Bern old town\nLat: 46.9480\nLon: 7.4474", text(main, R.id.textLocation));
    }

    @Test
    public void deleteAsksFirstAndRewritesTheList() throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("SunLocatorPositionList", Context.MODE_PRIVATE)) {
            // Two places are written straight to the file before the list starts, so its rows come
            // from them.
            out.write("Home;47.3769;8.5417\nOffice;46.948;7.4474\n".getBytes());
        }
        PositionListActivity list = Robolectric.buildActivity(PositionListActivity.class).setup().get();
        row(list, 0).findViewById(R.id.delButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation quotes the row's name.
        assertEquals("Delete 'Home'?", shadowOf(confirm).getMessage().toString());
        // The negative button keeps both rows.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, list.mainAdapter.getCount());

        row(list, 0).findViewById(R.id.delButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.mainAdapter.getCount());
        // Confirming removes Home from the adapter and rewrites the file with the remaining line
        // only.
        assertEquals("Office;46.948;7.4474\n", savedList());

        row(list, 0).findViewById(R.id.delButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the last row leaves the file empty, not missing.
        assertEquals("", savedList());
        // An empty list offers three examples.
        list = Robolectric.buildActivity(PositionListActivity.class).setup().get();
        // A new list built on the empty file shows three example rows and the empty-list toast.
        assertEquals(3, list.mainAdapter.getCount());
        assertEquals(list.getString(R.string.PositionListEmpty), ShadowToast.getTextOfLatestToast());
    }
}
