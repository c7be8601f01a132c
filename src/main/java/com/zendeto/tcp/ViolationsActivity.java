/*
 * Entry screen for traffic violations: onCreate puts a ViolationCardAdapter into a vertical
 * RecyclerView, the Up button returns to Phone_MainActivity, and every resume plays the same
 * transition animation pair.
 */
package com.zendeto.tcp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.zendeto.tcp.Adapters.ViolationCardAdapter;

public class ViolationsActivity extends AppCompatActivity {
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violations);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The RecyclerView's size does not change with adapter content, so it can skip
        // re-measuring itself.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new ViolationCardAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back to the main screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, Phone_MainActivity.class);
                // CLEAR_TOP returns to an existing Phone_MainActivity by removing the activities
                // above it, instead of pushing a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        // Other menu items get the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the transition plays whenever this screen comes back to the
        // foreground, not only on first launch.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

}
