/*
 * Shows phone safety tips as two switchable sections: accident advice and theft prevention. Each
 * section is a text label plus a scroll view. onCreate binds the views and sets two click
 * listeners. Each listener shows its own section, hides the other, and swaps which member of each
 * button pair is visible, so the layout itself records which tab is selected and no other state is
 * kept. The up button returns to Phone_MainActivity.
 */
package com.zendeto.tcp;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class Phone_SafteyTips_Activity extends AppCompatActivity {

    /**
     * Each tab is drawn by two buttons that take turns being visible. inCaseOfAccidentNormal shows
     * while the accident section is hidden, and inCaseOfAccident shows while it is open.
     * preventTheftNormal and preventTheftHover pair up the same way. Only the two Normal buttons
     * get click listeners.
     */
    Button inCaseOfAccident, inCaseOfAccidentNormal, preventTheftHover, preventTheftNormal;
    ScrollView caseOfAccidentScroll, preventTheftScroll;
    TextView caseOfAccident, preventTheftView;
    private Toolbar toolbar;
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_saftey_tips);

        // Sets the animation for this screen coming in; onResume sets a different pair each time
        // the screen returns to the front.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        // Shows the up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        caseOfAccident = (TextView) findViewById(R.id.caseOfAccident);
        preventTheftView = (TextView) findViewById(R.id.preventTheftView);

        caseOfAccidentScroll = (ScrollView) findViewById(R.id.caseOfAccidentScroll);
        preventTheftScroll = (ScrollView) findViewById(R.id.preventTheftScroll);

        inCaseOfAccident = (Button) findViewById(R.id.inCaseOfAccident);
        inCaseOfAccidentNormal = (Button) findViewById(R.id.inCaseOfAccidentNormal);
        preventTheftHover = (Button) findViewById(R.id.preventTheftHover);
        preventTheftNormal = (Button) findViewById(R.id.preventTheftNormal);

        // Opening the accident tab flips all four visibility pairs so that exactly one section and
        // one button of each pair is visible. The theft listener below sets every value to the
        // opposite.
        inCaseOfAccidentNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caseOfAccident.setVisibility(View.VISIBLE);
                preventTheftView.setVisibility(View.GONE);

                caseOfAccidentScroll.setVisibility(View.VISIBLE);
                preventTheftScroll.setVisibility(View.GONE);

                inCaseOfAccidentNormal.setVisibility(View.GONE);
                inCaseOfAccident.setVisibility(View.VISIBLE);

                preventTheftHover.setVisibility(View.GONE);
                preventTheftNormal.setVisibility(View.VISIBLE);
            }
        });

        preventTheftNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                caseOfAccident.setVisibility(View.GONE);
                preventTheftView.setVisibility(View.VISIBLE);

                caseOfAccidentScroll.setVisibility(View.GONE);
                preventTheftScroll.setVisibility(View.VISIBLE);

                inCaseOfAccidentNormal.setVisibility(View.VISIBLE);
                inCaseOfAccident.setVisibility(View.GONE);

                preventTheftHover.setVisibility(View.VISIBLE);
                preventTheftNormal.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so coming back from another screen uses the
        // scale and translate pair instead of the onCreate pair.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(Phone_SafteyTips_Activity.this, Phone_MainActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if Phone_MainActivity is already on the back
                // stack, the activities above it, including this one, are finished instead of a
                // new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
