/*
 * Checks the launcher screen. It builds Phone_MainActivity under Robolectric and walks its eight
 * menu buttons, and for each one checks that it is visible, that it shows its label, and that a
 * click starts the matching activity.
 */
package com.zendeto.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends JobSupport {

    // The launcher shows its menu and every button opens its screen.
    @Test
    public void launcherMenuOpensEveryScreen() {
        Activity home = Robolectric.buildActivity(Phone_MainActivity.class).setup().get();
        // The three arrays are parallel: index i pairs a button id with its label and with the
        // activity its click must start, so a new button needs an entry at the same position in
        // all three.
        int[] buttons = {R.id.panicAlertButton, R.id.emergencyNumbersButton, R.id.whatsappNumbersButton,
                R.id.policeStationsButton, R.id.violationsButton, R.id.reportViolationButton,
                R.id.safetyTipsButton, R.id.moreInformationButton};
        String[] labels = {"Panic alert", "Emergency numbers", "WhatsApp numbers", "Nearby police stations",
                "Traffic violations", "Report a violation", "Safety tips", "More information"};
        Class<?>[] screens = {ISafeMainActivity.class, EmergencyNumbersActivity.class,
                WhatsappNumbersActivity.class, PoliceStationsActivity.class, ViolationsActivity.class,
                ReportViolation.class, Phone_SafteyTips_Activity.class, MoreInformationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Button button = (Button) home.findViewById(buttons[i]);
            assertTrue(button.isShown());
            assertEquals(labels[i], button.getText().toString());
            button.performClick();
            // nextStarted pops the recorded start, so each pass sees only the intent from its own
            // click.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }
}
