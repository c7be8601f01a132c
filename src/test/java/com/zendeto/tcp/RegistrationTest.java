/*
 * Tests the registration chain. ISafeMainActivity posts name and number to /isafe/register and
 * opens IsafeOtpActivity. The OTP, typed or taken from an incoming SMS, is posted to /isafe/otp
 * and, once accepted, leads to AddEmergencyNoActivity. Its contact post sets regstatus and opens
 * CheckPermmisionsActivity, which opens the home screen once all four permissions are held.
 * register and otpScreen chain together so that later tests start on the OTP screen with a user
 * known to the server. count reads the request lines the server logged, so repeated or missing
 * submissions show up as numbers.
 */
package com.zendeto.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.dd.processbutton.iml.ActionProcessButton;
import com.zendeto.tcp.OtpRegistration.IsafeCacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

public class RegistrationTest extends JobSupport {

    /**
     * MyPref is where the screens store the owner, the contact and the status flags checked here.
     */
    private SharedPreferences pref() {
        return app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Counts exact request lines such as "POST /isafe/otp", so a double submission shows up as 2.
     */
    private int count(String call) {
        return Collections.frequency(server.calls, call);
    }

    /** The owner registers on ISafeMainActivity; returns the Intent that opens the OTP screen. */
    private Intent register(ISafeMainActivity home) throws Exception {
        type(home, R.id.ownerName, "Asha");
        type(home, R.id.ownerNumber, "9876543210");
        home.findViewById(R.id.registerButton).performClick();
        // The register call completes asynchronously, so the test waits for the start before
        // popping its intent, which carries the number the OTP screen shows.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted();
    }

    private IsafeOtpActivity otpScreen() throws Exception {
        Intent intent = register(Robolectric.buildActivity(ISafeMainActivity.class).setup().get());
        return Robolectric.buildActivity(IsafeOtpActivity.class, intent).setup().get();
    }

    // An empty name shows an error and sends nothing; name + number register, are stored, and open the OTP screen.
    @Test
    public void registrationStoresOwnerAndOpensOtp() throws Exception {
        ISafeMainActivity home = Robolectric.buildActivity(ISafeMainActivity.class).setup().get();
        type(home, R.id.ownerNumber, "9876543210");
        // With the name empty, the error is set on the field at once; the single logged call at
        // 446 confirms that this click sent nothing.
        home.findViewById(R.id.registerButton).performClick();
        assertEquals("Name is required!", ((EditText) home.findViewById(R.id.ownerName)).getError().toString());
        idleFor(1000);

        assertEquals(IsafeOtpActivity.class.getName(), register(home).getComponent().getClassName());
        assertEquals(Collections.singletonList("POST /isafe/register"), server.calls);
        IsafeCacheManager cache = IsafeCacheManager.getInstance(app);
        // The cache holds both the UserId and the whole OKResponse JSON, and both must match the
        // id the server issued.
        assertEquals(server.lastUserId(), cache.getValObj("UserId"));
        assertEquals(server.lastUserId(), new JSONObject(cache.getValObj("OKResponse")).getString("id"));
        assertEquals("Asha", pref().getString("owner_name", null));
        assertEquals("9876543210", pref().getString("owner_number", null));
    }

    // Number shown; empty → error; wrong OTP → "Invalid OTP"; the right one → "Done" and, 1 s later, the contact screen.
    @Test
    public void otpCheckAcceptsServerOtp() throws Exception {
        IsafeOtpActivity otp = otpScreen();
        assertEquals("9876543210", ((TextView) otp.findViewById(R.id.numberView)).getText().toString());
        EditText field = otp.findViewById(R.id.otp);
        ActionProcessButton button = otp.findViewById(R.id.Nexttoadd);
        button.performClick();
        assertEquals("Please enter OTP received", field.getError().toString());

        String good = server.otpFor(server.lastUserId());
        // The wrong code is 0000, or 1111 when the real OTP happens to be 0000, so it always
        // differs.
        field.setText(good.equals("0000") ? "1111" : "0000");
        idleFor(1000);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("Invalid OTP, Please try again"));

        field.setText(good);
        idleFor(1000);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("Done"));
        // Two posts: the wrong attempt and the right one.
        assertEquals(2, count("POST /isafe/otp"));
        // "Done" appears at once, but the contact screen starts only after a further second.
        assertNull(shadowOf(app).peekNextStartedActivity());
        idleFor(1000);
        assertStarted(AddEmergencyNoActivity.class);
    }

    // An incoming SMS with the OTP fills the field and submits it without a tap, once, though an
    // earlier OTP screen was opened and closed.
    @Test
    public void otpFromSmsIsSubmittedByItself() throws Exception {
        // An earlier OTP screen is created and destroyed first; a single post at 499 shows that
        // only the live screen reacts to the SMS.
        Robolectric.buildActivity(IsafeOtpActivity.class).setup().pause().stop().destroy();
        IsafeOtpActivity otp = otpScreen();
        String good = server.otpFor(server.lastUserId());
        byte[] body = GsmAlphabet.stringToGsm7BitPacked("Your TCP OTP is " + good);
        // SMS-DELIVER: no SMSC, first octet 04, sender "123", PID 00, DCS 00 (7-bit), time stamp, then UDL + text.
        byte[] head = {0x00, 0x04, 0x03, (byte) 0x81, 0x21, (byte) 0xF3, 0x00, 0x00, 0x42, 0x10, 0x10, 0x10, 0x00, 0x00, 0x00};
        // The PDU is the header followed by the 7-bit packed text.
        byte[] pdu = new byte[head.length + body.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        // Delivered like a platform SMS broadcast: an array of PDUs plus the 3gpp format.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));

        ActionProcessButton button = otp.findViewById(R.id.Nexttoadd);
        waitFor(() -> button.getText().toString().equals("Done"));
        assertEquals(good, ((EditText) otp.findViewById(R.id.otp)).getText().toString());
        assertEquals(1, count("POST /isafe/otp"));
    }

    // The contact screen greets "Hi <owner>"; a number that is no Indian mobile → dialog, nothing sent; a valid one is sent and stored.
    @Test
    public void emergencyContactIsSentAndStored() throws Exception {
        // Registers only so that the server knows a user id; the contact screen is then built
        // directly.
        register(Robolectric.buildActivity(ISafeMainActivity.class).setup().get());
        String id = server.lastUserId();
        // The SIM country decides the default code, so 9876543210 is stored as +919876543210.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        AddEmergencyNoActivity add = Robolectric.buildActivity(AddEmergencyNoActivity.class).setup().get();
        assertEquals("Hi Asha", ((TextView) add.findViewById(R.id.OwnerName)).getText().toString());
        add.findViewById(R.id.picContact).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Request code 4 with grant result 0 (PERMISSION_GRANTED) is the reply the screen waits
        // for before opening the contact picker.
        add.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        assertEquals(Intent.ACTION_PICK, nextStarted().getAction());

        type(add, R.id.ContactName, "Ravi");
        // 1234567890 is not a mobile number (see parseContactKeepsValidMobilesOnly), so a dialog
        // shows and nothing is posted.
        type(add, R.id.ContactNo, "1234567890");
        add.findViewById(R.id.NexttoHome).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Invalid Number Format"));
        ShadowDialog.getLatestDialog().dismiss();

        type(add, R.id.ContactNo, "9876543210");
        idleFor(1000);
        add.findViewById(R.id.NexttoHome).performClick();
        // regstatus is written only after the server accepts the contact, so the test polls for
        // it.
        waitFor(() -> pref().getBoolean("regstatus", false));
        assertEquals(1, count("POST /isafe/contacts"));
        // The server keeps contacts as a name-to-number map.
        assertEquals("{\"Ravi\":\"+919876543210\"}", server.contactsOf(id).toString());
        assertEquals("Ravi", pref().getString("emergency_name", null));
        assertEquals("+919876543210", pref().getString("emergency_number", null));
        idleFor(1000);
        assertStarted(CheckPermmisionsActivity.class);
    }

    // A denied permission keeps the screen; all four granted → permissionStatus true → home.
    @Test
    public void permissionsGrantedOpenHome() {
        String[] all = {Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION};
        CheckPermmisionsActivity screen = Robolectric.buildActivity(CheckPermmisionsActivity.class).setup().get();
        screen.findViewById(R.id.allowPermissionButton).performClick();
        // An empty result is ignored; a single -1 (denied) among four grants keeps
        // permissionStatus false. The default true in getBoolean means false was actually written.
        screen.onRequestPermissionsResult(0, new String[0], new int[0]);
        screen.onRequestPermissionsResult(0, all, new int[]{0, -1, 0, 0});
        assertFalse(pref().getBoolean("permissionStatus", true));
        // The first click asked for permissions once, and nothing else was started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());

        shadowOf(app).grantPermissions(all);
        idleFor(1000);
        // With all four held, the click sets permissionStatus and opens home without asking again.
        screen.findViewById(R.id.allowPermissionButton).performClick();
        assertTrue(pref().getBoolean("permissionStatus", false));
        assertStarted(Phone_MainActivity.class);
    }

    // Rule: both parseContact copies give E.164 digits for a mobile of the code given or of its own '+' code; landline, garbage → null.
    @Test
    public void parseContactKeepsValidMobilesOnly() {
        // Both classes have their own static parseContact, so the same cases run against each one.
        List<BiFunction<String, String, String>> parsers =
                List.of(AddEmergencyNoActivity::parseContact, EditProfile_activity::parseContact);
        for (BiFunction<String, String, String> parse : parsers) {
            // A 10-digit number takes the given code and comes back as digits without '+'; a '+'
            // number keeps its own code, as 44 does here despite 91.
            assertEquals("919876543210", parse.apply("9876543210", "91"));
            assertEquals("447911123456", parse.apply("+447911123456", "91"));
            assertNull(parse.apply("1123456789", "91"));
            assertNull(parse.apply("12345abc", "91"));
        }
    }

    // Branches of the OTP check: offline → snackbar, nothing sent; a reply without "status" or not "OK" → error, and a retry works.
    @Test
    public void otpErrorBranches() throws Exception {
        IsafeOtpActivity otp = otpScreen();
        View decor = otp.getWindow().getDecorView();
        ActionProcessButton button = otp.findViewById(R.id.Nexttoadd);
        // JobSupport.online(false) marks Wi-Fi and mobile data both as down, so the click shows
        // the snackbar and posts nothing.
        online(false);
        type(otp, R.id.otp, server.otpFor(server.lastUserId()));
        button.performClick();
        assertTrue(snackbars(decor).contains("Sorry, No internet connectivity"));
        online(true);
        // apiCallCompleted is called directly; a reply without "status" resets the button to
        // "Sorry,Try Again" and shows "Unable to connect to TCP".
        otp.apiCallCompleted("{\"result\":\"OK\"}");
        assertEquals("Sorry,Try Again", button.getText().toString());
        assertTrue(snackbars(decor).contains("Unable to connect to TCP"));

        otp.OTPSENDFLAG = 1; // as while a request is pending
        otp.apiCallCompleted("{\"result\":\"ERROR\"}");
        // The expected snackbar text ends in a space, which the match needs.
        assertTrue(snackbars(decor).contains("No Internet Connection "));
        idleFor(1000);
        button.performClick();
        waitFor(() -> button.getText().toString().equals("Done"));
        // Only the final retry reached the server, hence a single post.
        assertEquals(1, count("POST /isafe/otp"));
    }

    // A lost network fails the OTP and contact requests, and a refused contact fails too: each shows
    // the error, and a retry is sent.
    @Test
    public void failedRequestsShowErrorAndRetry() throws Exception {
        IsafeOtpActivity otp = otpScreen();
        ActionProcessButton verify = otp.findViewById(R.id.Nexttoadd);
        type(otp, R.id.otp, "1234");
        serverUp(false);
        verify.performClick();
        // With the server down the request fails; OTPSENDFLAG falling back to 0 marks the attempt
        // as over.
        waitFor(() -> otp.OTPSENDFLAG == 0);
        assertEquals("Sorry,Try Again", verify.getText().toString());
        serverUp(true);
        idleFor(1000);
        verify.performClick();
        // After the server restarts, the retry is posted and gets the invalid-OTP reply.
        waitFor(() -> verify.getText().toString().equals("Invalid OTP, Please try again"));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
        AddEmergencyNoActivity add = Robolectric.buildActivity(AddEmergencyNoActivity.class).setup().get();
        ActionProcessButton next = add.findViewById(R.id.NexttoHome);
        type(add, R.id.ContactName, "Ravi");
        type(add, R.id.ContactNo, "9876543210");
        next.performClick();
        // ActionProcessButton shows its error state at progress -1; this first post reaches the
        // server and is refused.
        waitFor(() -> next.getProgress() == -1);
        assertEquals(1, count("POST /isafe/contacts"));
        // With the server down, this attempt fails before it is logged.
        serverUp(false);
        idleFor(1000);
        next.performClick();
        waitFor(() -> next.getProgress() == -1);
        // serverUp(true) starts a new ServerStub, so a count of 1 here is the retry alone;
        // regstatus stays false because no attempt succeeded.
        serverUp(true);
        idleFor(1000);
        next.performClick();
        waitFor(() -> count("POST /isafe/contacts") == 1);
        assertFalse(pref().getBoolean("regstatus", false));
    }
}
