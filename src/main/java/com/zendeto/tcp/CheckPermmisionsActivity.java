/*
 * Asks for SMS, phone-state, contacts and fine-location permissions together, and moves on to
 * Phone_MainActivity only once all of them are held. The permissionStatus flag in MyPref is set to
 * false when the screen is created. It is set to true just before leaving, whether the permissions
 * were already granted at the tap or came from the system dialog.
 */
package com.zendeto.tcp;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.mukesh.permissions.AppPermissions;

import java.util.ArrayList;
import java.util.List;

public class CheckPermmisionsActivity extends AppCompatActivity {

    Button allowPermission;
    private static final int ALL_REQUEST_CODE = 0;
    private static final String[] ALL_PERMISSIONS = {
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private AppPermissions mRuntimePermission;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_permmisions);
        allowPermission = (Button) findViewById(R.id.allowPermissionButton);
        mRuntimePermission=new AppPermissions(this);

        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Cleared on every creation, so the flag stays false until this screen has seen all four
        // permissions granted.
        pref.edit().putBoolean("permissionStatus", false).commit();
        allowPermission.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // hasPermission gets the whole array; when it reports them held, the system dialog
                // is skipped.
                if (mRuntimePermission.hasPermission(ALL_PERMISSIONS)) {
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    pref.edit().putBoolean("permissionStatus", true).commit();
                    final Intent i = new Intent(CheckPermmisionsActivity.this, Phone_MainActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    // The answer arrives in onRequestPermissionsResult.
                    mRuntimePermission.requestPermission(ALL_PERMISSIONS, ALL_REQUEST_CODE);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Boxed into a list so that contains can look for PERMISSION_DENIED.
        List<Integer> permissionResults = new ArrayList<>();
        for (int grantResult : grantResults) {
            permissionResults.add(grantResult);
        }
        // Any denial, or an empty result array from an interrupted request, leaves the user here
        // to tap again. The request code is not checked.
        if(grantResults.length > 0 && !permissionResults.contains(PackageManager.PERMISSION_DENIED)) {
            SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            pref.edit().putBoolean("permissionStatus", true).commit();
            final Intent i = new Intent(this, Phone_MainActivity.class);
            startActivity(i);
            finish();
        }

    }
}
