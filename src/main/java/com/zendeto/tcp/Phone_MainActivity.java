/*
 * Launcher menu that maps each button id in BUTTON_IDS to the activity class at the same index in
 * SCREENS and opens it through one shared click listener.
 */
package com.zendeto.tcp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Launcher screen: a menu whose buttons each open one screen of the app.
 */
public class Phone_MainActivity extends AppCompatActivity {

    // Parallel arrays: the button at index i opens the activity at index i.
    static final int[] BUTTON_IDS = {R.id.panicAlertButton, R.id.emergencyNumbersButton,
            R.id.whatsappNumbersButton, R.id.policeStationsButton, R.id.violationsButton,
            R.id.reportViolationButton, R.id.safetyTipsButton, R.id.moreInformationButton};
    /**
     * This must stay the same length and order as BUTTON_IDS. An extra id without a matching class
     * would throw ArrayIndexOutOfBoundsException when clicked.
     */
    static final Class<?>[] SCREENS = {ISafeMainActivity.class, EmergencyNumbersActivity.class,
            WhatsappNumbersActivity.class, PoliceStationsActivity.class, ViolationsActivity.class,
            ReportViolation.class, Phone_SafteyTips_Activity.class, MoreInformationActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_main);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Linear search over the eight ids. For example, a tap on policeStationsButton
                // matches index 3 and starts PoliceStationsActivity.
                for (int i = 0; i < BUTTON_IDS.length; i++) {
                    if (v.getId() == BUTTON_IDS[i]) {
                        startActivity(new Intent(Phone_MainActivity.this, SCREENS[i]));
                    }
                }
            }
        };
        // Every id must exist in activity_phone_main, otherwise findViewById returns null and
        // onCreate fails.
        for (int id : BUTTON_IDS) {
            findViewById(id).setOnClickListener(listener);
        }
    }
}
