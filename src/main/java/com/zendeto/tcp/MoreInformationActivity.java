/*
 * Small menu screen where one button opens SafteyTipsActivity and the other opens SpeedLimit. Up
 * returns to Phone_MainActivity with CLEAR_TOP, so the menu is not duplicated.
 */
package com.zendeto.tcp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

/**
 * Leads to the e-services screen and the speed-limit list. Up returns to the main screen.
 */
public class MoreInformationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button eServicesButton = (Button) findViewById(R.id.eServicesButton);
        Button speedLimitButton = (Button) findViewById(R.id.speedLimitButton);
        // Each button starts a new activity on top of this one, so Back from either target returns
        // here.
        eServicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreInformationActivity.this, SafteyTipsActivity.class));
            }
        });
        speedLimitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreInformationActivity.this, SpeedLimit.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP reuses an existing Phone_MainActivity in the task and finishes this
                // screen and anything else above the menu. Without it, Up would push a second
                // menu.
                Intent intent = new Intent(this, Phone_MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
