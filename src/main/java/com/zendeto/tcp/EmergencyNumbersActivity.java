/*
 * Screen that lists the cards supplied by CardAdapter in a single vertical RecyclerView column.
 * The action bar's Up arrow leads to Phone_MainActivity instead of just finishing.
 */
package com.zendeto.tcp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.zendeto.tcp.Adapters.CardAdapter;

/**
 * Shows the emergency numbers from CardAdapter in a vertical list. Up returns to the main screen.
 */
public class EmergencyNumbersActivity extends AppCompatActivity {
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_numbers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Promises RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes skip a re-layout of the list itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new CardAdapter(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, Phone_MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing Phone_MainActivity instead
                // of stacking a second menu screen on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
