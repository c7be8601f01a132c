/*
 * Robolectric tests for the emergency-contact flow, run against the test server and helpers
 * inherited from JobSupport. They check that ISafeMainActivity shows the contact saved in MyPref
 * and re-reads it on resume. They also check that EditProfile_activity strips and re-adds the
 * country code and saves through the server, and that bad input, offline mode and an unknown user
 * store nothing. The last test checks that the boot broadcast opens the alert screen. Shared state
 * is the app's MyPref, the IsafeCacheManager cache and the server's call log.
 */
package com.zendeto.tcp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.dd.processbutton.iml.ActionProcessButton;
import com.zendeto.tcp.OtpRegistration.IsafeCacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class ContactTest extends JobSupport {

    // The registered main screen shows the contact, re-reads it on return, Edit opens the editor.
    @Test
    public void mainScreenShowsContactAndOpensEditor() {
        // Setting regstatus to true makes onResume show the contact layout instead of the
        // registration form.
        SharedPreferences pref = saveContact("Mom", "+919876543210");
        ActivityController<ISafeMainActivity> main = Robolectric.buildActivity(ISafeMainActivity.class).setup();
        View window = main.get().getWindow().getDecorView();
        assertTrue(texts(window).containsAll(asList("Mom", "+919876543210")));
        assertFalse(main.get().findViewById(R.id.registerLayout).isShown());
        pref.edit().putString("emergency_name", "Dad").putString("emergency_number", "+919812345678").commit();
        // Pausing then resuming runs onResume again, which picks up the changed prefs without
        // recreating the activity.
        main.pause().resume();
        assertTrue(texts(window).containsAll(asList("Dad", "+919812345678")));
        main.get().findViewById(R.id.editContactButton).performClick();
        assertStarted(EditProfile_activity.class);
    }

    // Edit enables and strips the country code, Save reaches the server, is stored and shown on the main screen.
    @Test
    public void editedContactIsSentStoredAndShown() throws Exception {
        // The server must already know the user, otherwise the save is refused as in the third
        // test.
        final String id = registerOnServer();
        SharedPreferences pref = saveContact("Mom", "+919876543210");
        ActivityController<ISafeMainActivity> main = Robolectric.buildActivity(ISafeMainActivity.class).setup();
        main.get().findViewById(R.id.editContactButton).performClick();
        EditProfile_activity edit = openEditor(nextStarted());
        // Stopping the main screen matches it being in the background while the editor is in
        // front. It is restarted below with the editor's return intent.
        main.pause().stop();
        EditText name = edit.findViewById(R.id.ContactName), number = edit.findViewById(R.id.ContactNo);
        assertEquals(asList("Mom", "+919876543210"), asList(name.getText().toString(), number.getText().toString()));
        assertFalse(name.isEnabled() || number.isEnabled());
        edit.findViewById(R.id.EditEmergencybtn).performClick();
        assertTrue(name.isEnabled() && number.isEnabled() && edit.findViewById(R.id.DoneEmergency).isShown());
        // Entering edit mode drops the country code, so "+919876543210" becomes "9876543210".
        assertEquals("9876543210", number.getText().toString());
        name.setText("Dad");
        number.setText("9812345678");
        final ActionProcessButton save = edit.findViewById(R.id.DoneEmergency);
        save.performClick();
        waitFor(() -> save.getProgress() == 100);
        // The user types a bare 10-digit number, and the server receives "+919812345678", whose
        // "+91" matches the SIM country "in" set in openEditor.
        assertEquals("+919812345678", server.contactsOf(id).getString("Dad"));
        // The prefs and the return intent are checked only after a further second of simulated
        // time.
        idleFor(1000);
        assertEquals(asList("Dad", "+919812345678"),
                asList(pref.getString("emergency_name", null), pref.getString("emergency_number", null)));
        Intent back = nextStarted();
        assertEquals(ISafeMainActivity.class.getName(), back.getComponent().getClassName());
        // REORDER_TO_FRONT brings the existing ISafeMainActivity forward, so the new data arrives
        // through onNewIntent and onResume instead of through a new instance.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        main.newIntent(back).restart().start().resume();
        assertTrue(texts(main.get().getWindow().getDecorView()).containsAll(asList("Dad", "+919812345678")));
    }

    // Editing rules: with no contact saved yet, Edit leaves the number empty; picking asks for the contacts
    // permission first; empty name, a number failing the regex, a non-mobile number and offline send
    // nothing; the server refuses an unknown user, the error shows and nothing is saved.
    @Test
    public void saveRefusesBadInputOfflineAndUnknownUser() throws Exception {
        // The server has never issued this id, which yields the unknown-user refusal at the end.
        IsafeCacheManager.getInstance(app).putKeyValue("UserId", "4242");
        SharedPreferences pref = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        final EditProfile_activity edit = openEditor(null);
        edit.findViewById(R.id.EditEmergencybtn).performClick();
        EditText name = edit.findViewById(R.id.ContactName), number = edit.findViewById(R.id.ContactNo);
        assertTrue(number.isEnabled() && number.getText().length() == 0);
        edit.findViewById(R.id.picContact).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        ActionProcessButton save = edit.findViewById(R.id.DoneEmergency);
        name.setText("");
        save.performClick();
        assertEquals("User name is required!", String.valueOf(name.getError()));
        name.setText("Dad");
        // The hyphen makes the number fail the regex before any dialog or request.
        number.setText("98765-43210");
        save.performClick();
        assertEquals("Not Valid Phone Number", String.valueOf(number.getError()));
        // Ten digits pass the regex but are rejected by the editor's later format check, which
        // shows a dialog instead of a field error.
        number.setText("1123456789");
        save.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("Invalid Number Format"));
        number.setText("9812345678");
        online(false);
        save.performClick();
        // A progress of -1 is the button's error state here; while offline, no request reaches the
        // server.
        assertEquals(-1, save.getProgress());
        assertTrue(snackbars(edit.getWindow().getDecorView()).contains("Sorry, No internet connectivity"));
        online(true);
        save.performClick();
        waitFor(() -> edit.ADDEMERGENCYBTNSTATUS == 0 && !server.calls.isEmpty());
        idleFor(1000);
        // Only the online attempt reached the server, so every earlier rejected save sent nothing.
        assertEquals(asList("POST /isafe/contacts"), server.calls);
        assertNull(server.contactsOf("4242"));
        assertEquals(-1, save.getProgress());
        assertNull(pref.getString("emergency_name", null));
        assertNull(nextStarted());
    }

    // The boot broadcast reaches the manifest receiver, which opens the alert screen.
    @Test
    public void bootOpensAlertScreen() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleFor(0);
        assertStarted(ISafeMainActivity.class);
    }

    private SharedPreferences saveContact(String name, String number) {
        SharedPreferences pref = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        pref.edit().putBoolean("regstatus", true).putString("emergency_name", name)
                .putString("emergency_number", number).commit();
        return pref;
    }

    /** A user the server knows, made by its register call; its id goes into the cache as the app stores it. */
    private String registerOnServer() throws Exception {
        // A plain HTTP call instead of the app's Volley path, so the test gets a server-side user
        // without going through the registration screen.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.Build_URL)
                + app.getString(R.string.Register_URL)).openConnection();
        // setDoOutput makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        c.getOutputStream().write("{\"name\":\"Asha\",\"number\":\"9876500000\"}".getBytes());
        assertEquals(200, c.getResponseCode());
        // Stores the new id under "UserId", the key that ISafeMainActivity.register writes on an
        // "OK" reply.
        IsafeCacheManager.getInstance(app).putKeyValue("UserId", server.lastUserId());
        // Clearing the log keeps the registration out of later assertions on server.calls.
        server.calls.clear();
        return server.lastUserId();
    }

    private EditProfile_activity openEditor(Intent intent) {
        // The SIM country is set before the activity is built, since the "+91" numbers these tests
        // expect go with "in".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        return Robolectric.buildActivity(EditProfile_activity.class, intent).setup().get();
    }
}
