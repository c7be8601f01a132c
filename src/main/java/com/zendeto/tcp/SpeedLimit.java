/*
 * Lists the speed-limit cards: onCreate wires a vertical LinearLayoutManager and a
 * SpeedCardAdapter into the RecyclerView, and the action-bar Up button returns to
 * MoreInformationActivity.
 */
package com.zendeto.tcp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

public class SpeedLimit extends AppCompatActivity {
    RecyclerView speedRecyclerView;
    RecyclerView.Adapter speedAdapter;
    RecyclerView.LayoutManager speedLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_limit);
        speedRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter's five cards never change, so the RecyclerView can skip re-measuring itself
        // when adapter content changes.
        speedRecyclerView.setHasFixedSize(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        speedLayoutManager = new LinearLayoutManager(this);
        speedRecyclerView.setLayoutManager(speedLayoutManager);

        speedAdapter = new SpeedCardAdapter(this);
        speedRecyclerView.setAdapter(speedAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_speed_limit, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back to the more-information screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, MoreInformationActivity.class);
                // CLEAR_TOP reuses an existing MoreInformationActivity by removing the activities
                // above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        // Any other item falls back to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
