/*
 * Drives each screen reachable from the home screen through Robolectric and checks the Intents,
 * dialogs and visible texts it produces. Most tests go through open, which clicks a home button
 * and builds the target screen from the Intent that click started, so each screen receives the
 * extras home really sends. List screens pass through laidOut so every row exists before it is
 * counted or read. Started Intents are read with JobSupport's assertStarted and nextStarted in
 * click order. The tests change app, the test application, by altering its package manager,
 * location service, permissions and preferences.
 */
package com.zendeto.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendeto.tcp.Adapters.PlacesListAdapter;
import com.zendeto.tcp.model.PlacesSearchModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ScreensTest extends JobSupport {

    /** Opens home, taps the button and builds the screen from the Intent it started. */
    private <T extends Activity> T open(int button, Class<T> screen) {
        // A fresh home screen is built on each call and only its click is used; the Intent
        // assertStarted returns for screen becomes the new screen's launch Intent.
        Robolectric.buildActivity(Phone_MainActivity.class).setup().get().findViewById(button).performClick();
        return Robolectric.buildActivity(screen, assertStarted(screen)).setup().get();
    }

    /** Gives the view a large size so every row is bound and shown. */
    private static <V extends View> V laidOut(V view) {
        // Both dimensions are EXACTLY, so the view takes this size whatever its layout params say,
        // and the 20000 height leaves room for every row of these short lists.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // RecyclerView creates and binds its child rows during layout, so getChildCount and
        // getChildAt only see rows after this call.
        view.layout(0, 0, 1080, 20000);
        return view;
    }

    private static RecyclerView rows(Activity a) {
        return laidOut((RecyclerView) a.findViewById(R.id.recycler_view));
    }

    /**
     * Returns the Intent wrapped in the chooser's EXTRA_INTENT, which is the one that carries the
     * real action and extras, or null if that extra is absent.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void emergencyNumbersDialEachRow() {
        RecyclerView list = rows(open(R.id.emergencyNumbersButton, EmergencyNumbersActivity.class));
        // Eleven rows are expected, one per emergency number.
        assertEquals(11, list.getChildCount());
        for (int i = 0; i < 11; i++) {
            // Only the row's image dials; the expected number is read from the same row's
            // textView2, so this checks that each image dials its own row's number rather than
            // fixed values.
            list.getChildAt(i).findViewById(R.id.imageView).performClick();
            Intent dial = nextStarted();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + ((TextView) list.getChildAt(i).findViewById(R.id.textView2)).getText(), dial.getDataString());
        }
    }

    @Test
    public void whatsappRowOpensChatOrSaysNotInstalled() {
        RecyclerView list = rows(open(R.id.whatsappNumbersButton, WhatsappNumbersActivity.class));
        assertEquals(5, list.getChildCount());
        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the Intent; WhatsApp is not registered yet, so the click is
        // expected to show the not-installed dialog.
        shadowOf(app).checkActivities(true);
        list.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("WhatsApp is not installed"));

        ComponentName chat = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("smsto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a com.whatsapp activity that accepts SENDTO with the smsto scheme and the
        // DEFAULT category, so the chat Intent now resolves and no dialog is shown.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);
        for (int i = 0; i < 5; i++) {
            list.getChildAt(i).performClick();
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_SENDTO, intent.getAction());
            // Row i is expected to open a chat with 555010020 followed by i + 1: row 0 gives
            // smsto:5550100201 and row 4 gives smsto:5550100205, so the row order matters.
            assertEquals("smsto:555010020" + (i + 1), intent.getDataString());
            assertEquals("com.whatsapp", intent.getPackage());
        }
        // The five successful clicks opened no new dialog, so the latest dialog is still the one
        // from the first click.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        // A second screen built and closed later leaves the first one's rows on the first screen.
        shadowOf(app.getPackageManager()).removeActivity(chat);
        Robolectric.buildActivity(WhatsappNumbersActivity.class).setup().destroy();
        // The chat activity was removed again, so this click on the first list shows a new
        // not-installed dialog.
        list.getChildAt(1).performClick();
        Context owner = ShadowDialog.getLatestDialog().getContext();
        // A dialog's context can be a ContextWrapper, such as a ContextThemeWrapper, around the
        // activity, so the wrappers are unwrapped until the Activity is reached.
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // The dialog must belong to the screen whose list was clicked, not to the screen built and
        // destroyed after it.
        assertEquals(list.getContext(), owner);
    }

    @Test
    public void policeStationsNearTheSavedLocation() throws Exception {
        // Permission is granted first, so the screen gets as far as looking for a location; no
        // last known fix exists yet, so only the status text is shown.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PoliceStationsActivity none = open(R.id.policeStationsButton, PoliceStationsActivity.class);
        assertEquals("Location not available yet", none.placesStatus.getText().toString());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(8.50);
        here.setLongitude(76.95);
        // The fix is set before the second open, so the new screen finds it while it is created.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        final PoliceStationsActivity a = open(R.id.policeStationsButton, PoliceStationsActivity.class);
        // The adapter is attached after setup returns, so the test waits for it before reading
        // rows.
        waitFor(() -> a.placesList.getAdapter() != null);
        // Rows are expected nearest first, each row giving name, vicinity and distance text in
        // that order.
        assertEquals(Arrays.asList(
                "Fort Gate Police Station", "Fort Gate Road, East Quarter", "Approx. Distance: 0.5 km",
                "Lakeview Police Station", "12 Lakeview Lane, Palm Grove", "Approx. Distance: 1.5 km",
                "Market Square Police Station", "Market Square, Old Town", "Approx. Distance: 3 km"),
                texts(laidOut(a.placesList)));
    }

    // Rule: the distance shows in km with at most two decimals, from my_lat/my_lng in MyPref.
    @Test
    public void distanceTextRoundsToTwoDecimals() {
        Activity host = Robolectric.buildActivity(Phone_MainActivity.class).setup().get();
        // commit rather than apply, so the saved position is stored before getView reads MyPref.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("my_lat", "8.5").putString("my_lng", "76.95").commit();
        // Each place differs from the saved point only in latitude, by 0.0111°, 0.1079° and 0°;
        // the expected texts 1.23, 12 and 0 show rounding to two places with trailing zeros
        // dropped.
        String[] lats = {"8.5111", "8.6079", "8.5"};
        String[] shown = {"1.23", "12", "0"};
        List<PlacesSearchModel> places = new ArrayList<>();
        for (String lat : lats) {
            PlacesSearchModel m = new PlacesSearchModel();
            m.setResp_name("P");
            m.setResp_vicinity("V");
            m.setResp_latitude(lat);
            m.setResp_longitude("76.95");
            places.add(m);
        }
        PlacesListAdapter adapter = new PlacesListAdapter(host, places);
        for (int i = 0; i < lats.length; i++) {
            // PlacesListAdapter is driven here as a list adapter, with no convertView or parent,
            // so each call inflates a fresh row.
            TextView distance = (TextView) adapter.getView(i, null, null).findViewById(R.id.distancToId);
            assertEquals("Approx. Distance: " + shown[i] + " km", distance.getText().toString());
        }
    }

    // Only the chosen category is listed, and flag "1" shows its message.
    @Test
    public void violationCategoryListsItsOffences() {
        RecyclerView list = rows(open(R.id.violationsButton, ViolationsActivity.class));
        // Seven category rows; clicking the third one, at index 2, must pass category_number 2.
        assertEquals(7, list.getChildCount());
        list.getChildAt(2).performClick();
        Intent intent = assertStarted(VioaltionDetailActivity.class);
        assertEquals(2, intent.getIntExtra("category_number", -1));
        // The detail screen is built from the captured Intent, so it receives the same category
        // extra.
        Activity detail = Robolectric.buildActivity(VioaltionDetailActivity.class, intent).setup().get();
        assertEquals("Driving", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // The texts are read row by row, with each row's fine text before its offence name.
        assertEquals(Arrays.asList("Court decides the fine", "Driving under the influence of alcohol",
                "Rs. 1000", "Over-speeding", "Rs. 1000", "Jumping a red light"),
                texts(laidOut(detail.findViewById(R.id.list_item))));
    }

    @Test
    public void reportViolationWithImagesByMail() throws Exception {
        ReportViolation report = open(R.id.reportViolationButton, ReportViolation.class);
        ShadowActivity shadow = shadowOf(report);
        ((EditText) report.findViewById(R.id.content)).setText("Car parked on the footpath");
        shadow.clickMenuItem(R.id.email);
        // Before a subject is typed, the email action starts no activity.
        assertNull(nextStarted());
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadow.clickMenuItem(R.id.gallery);
        // Without the permissions, the gallery action asks for both of them; Robolectric records
        // that request as a started activity with the platform's REQUEST_PERMISSIONS action, which
        // is consumed here so it is not taken for the picker.
        assertArrayEquals(perms, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).grantPermissions(perms);
        // The permission result is delivered by hand, with 0 being PERMISSION_GRANTED for both
        // permissions; the activity then starts the picker.
        report.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, perms, new int[]{0, 0});
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is asked for at most 6 images under request code 2.
        assertEquals(6, pick.intent.getIntExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 0));

        ArrayList<String> paths = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            File png = new File(Environment.getExternalStorageDirectory(), "shot" + i + ".png");
            // Real 4×4 PNG files are written, so the returned paths exist on disk and can be
            // decoded into previews.
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
            paths.add(png.getPath());
        }
        // receiveResult finds the request code from the Intent that was started for result and
        // passes both paths to the activity as the picker's result.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        int[] previews = {R.id.imgPreview1, R.id.imgPreview2, R.id.imgPreview3};
        int[] removes = {R.id.remove1, R.id.remove2, R.id.remove3};
        // Only the first two of the three slots hold an image and show their remove button; the
        // third slot stays empty.
        for (int i = 0; i < 3; i++) {
            assertEquals(i < 2, ((ImageView) report.findViewById(previews[i])).getDrawable() != null);
            assertEquals(i < 2, report.findViewById(removes[i]).isShown());
        }
        // Removing the first image clears its slot and hides its button, so only shot2.png is left
        // to attach.
        report.findViewById(R.id.remove1).performClick();
        assertFalse(report.findViewById(R.id.remove1).isShown());
        assertNull(((ImageView) report.findViewById(R.id.imgPreview1)).getDrawable());

        ((EditText) report.findViewById(R.id.subject)).setText("Parking");
        shadow.clickMenuItem(R.id.email);
        // The mail is sent through a chooser wrapping ACTION_SEND_MULTIPLE.
        Intent mail = chosen(nextStarted());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"complaints@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Parking", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Car parked on the footpath", mail.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> images = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, images.size());
        // The attachment is a content Uri, not a file path; querying it must give the name and
        // byte size of the remaining file, which ties the Uri to the real shot2.png.
        assertEquals("content", images.get(0).getScheme());
        try (Cursor file = app.getContentResolver().query(images.get(0), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("shot2.png", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(paths.get(1)).length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void safetyTipsTabsSwitchTexts() {
        Activity tips = open(R.id.safetyTipsButton, Phone_SafteyTips_Activity.class);
        View accident = tips.findViewById(R.id.caseOfAccident), theft = tips.findViewById(R.id.preventTheftView);
        // isShown is true only if the view and all of its ancestors are visible; the two tabs
        // switch which of the two texts is visible.
        assertTrue(accident.isShown() && !theft.isShown());
        tips.findViewById(R.id.preventTheftNormal).performClick();
        assertTrue(theft.isShown() && !accident.isShown());
        // The theft view is cast to TextView here, so it must be a TextView.
        assertTrue(((TextView) theft).getText().toString().startsWith("1. Always lock your vehicle"));
        tips.findViewById(R.id.inCaseOfAccidentNormal).performClick();
        assertTrue(accident.isShown() && !theft.isShown());
    }

    @Test
    public void moreInformationLinksAndSpeedLimits() {
        Activity more = open(R.id.moreInformationButton, MoreInformationActivity.class);
        more.findViewById(R.id.eServicesButton).performClick();
        // The e-services button opens SafteyTipsActivity, which is built from that Intent; the
        // speed-limit Intent is taken next and built only at the end.
        Activity services = Robolectric.buildActivity(SafteyTipsActivity.class, assertStarted(SafteyTipsActivity.class)).setup().get();
        more.findViewById(R.id.speedLimitButton).performClick();
        Intent speed = assertStarted(SpeedLimit.class);
        String url = "http://portal.example/public-information/e-services/search-fir";
        services.findViewById(R.id.efir_open_btn).performClick();
        Intent tab = nextStarted();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(url, tab.getDataString());
        // The session extra marks the launch as a Custom Tabs Intent rather than a plain browser
        // view.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        services.findViewById(R.id.camerafine_open_btn).performClick();
        assertEquals("http://payment.example/", nextStarted().getDataString());
        // After these two starts, no other started Intent is left.
        assertNull(nextStarted());
        services.findViewById(R.id.efir_share_btn).performClick();
        // Sharing sends the same FIR search URL as plain text through a chooser.
        Intent share = chosen(nextStarted());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
        // The speed-limit screen must show five rows.
        assertEquals(5, rows(Robolectric.buildActivity(SpeedLimit.class, speed).setup().get()).getChildCount());
    }

    @Test
    public void upGoesToTheParentScreen() {
        // Each pair is a screen and the screen its Up button must go back to.
        Class<?>[][] pairs = {
                {ISafeMainActivity.class, Phone_MainActivity.class},
                {EmergencyNumbersActivity.class, Phone_MainActivity.class},
                {WhatsappNumbersActivity.class, Phone_MainActivity.class},
                {PoliceStationsActivity.class, Phone_MainActivity.class},
                {ViolationsActivity.class, Phone_MainActivity.class},
                {VioaltionDetailActivity.class, ViolationsActivity.class},
                {ReportViolation.class, Phone_MainActivity.class},
                {Phone_SafteyTips_Activity.class, Phone_MainActivity.class},
                {MoreInformationActivity.class, Phone_MainActivity.class},
                {SafteyTipsActivity.class, MoreInformationActivity.class},
                {SpeedLimit.class, MoreInformationActivity.class}};
        for (Class<?>[] pair : pairs) {
            // Every screen gets category_number 1 and the title Documents, so screens that read
            // these extras, such as the violation detail, can be created.
            Intent intent = new Intent(app, pair[0]).putExtra("category_number", 1).putExtra("title", "Documents");
            Activity screen = Robolectric.buildActivity(pair[0].asSubclass(Activity.class), intent).setup().get();
            // clickMenuItem returns true only if the screen handled android.R.id.home.
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            // The parent must be started with FLAG_ACTIVITY_CLEAR_TOP, so Up goes back to an
            // existing parent instead of stacking a new one; on failure, the simple name shows
            // which screen failed.
            assertTrue(pair[0].getSimpleName(), (assertStarted(pair[1]).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
