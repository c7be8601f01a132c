/*
 * Panic-alert entry screen that chooses, each time it comes to the front, between an owner
 * registration form and the saved emergency contact, by reading MyPref in onResume. Registering
 * validates the name and number, posts them through the shared Volley queue of AccessVariable, and
 * on an "OK" reply stores the returned id and the owner details before opening IsafeOtpActivity. A
 * launch carrying the "stopAlert" extra, whether it arrives through onCreate or onNewIntent, sets
 * the alert state to 0 through AccessVariable. Up jumps back to Phone_MainActivity.
 */
package com.zendeto.tcp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendeto.tcp.OtpRegistration.IsafeCacheManager;
import com.zendeto.tcp.panic.AccessVariable;

import org.json.JSONObject;

/**
 * Panic-alert main screen. Until MyPref "regstatus" is true it shows the owner registration form,
 * afterwards the saved emergency contact with an Edit button.
 */
public class ISafeMainActivity extends AppCompatActivity {

    LinearLayout registerLayout;
    LinearLayout contactLayout;
    EditText ownerName;
    EditText ownerNumber;
    TextView emergencyName;
    TextView emergencyNumber;
    /**
     * Same check as the emergency contact screens: optional leading '+', then 10 to 14 digits.
     */
    String regexStr = "^[+]?[0-9]{10,14}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isafe_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        registerLayout = (LinearLayout) findViewById(R.id.registerLayout);
        contactLayout = (LinearLayout) findViewById(R.id.contactLayout);
        ownerName = (EditText) findViewById(R.id.ownerName);
        ownerNumber = (EditText) findViewById(R.id.ownerNumber);
        emergencyName = (TextView) findViewById(R.id.emergencyName);
        emergencyNumber = (TextView) findViewById(R.id.emergencyNumber);
        Button registerButton = (Button) findViewById(R.id.registerButton);
        Button editContactButton = (Button) findViewById(R.id.editContactButton);

        // This is handled here as well as in onNewIntent because a fresh instance started from the
        // alert notification only sees the extra through getIntent().
        handleStopAlert(getIntent());

        // OnSingleClickListener ignores a second tap within one second, so a quick double tap
        // posts one registration, not two.
        registerButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String name = ownerName.getText().toString().trim();
                // The number is not trimmed, so any space makes it fail the regex: "+919876543210"
                // passes, while "+91 98765 43210" and "98765-43210" do not.
                String number = ownerNumber.getText().toString();
                boolean valid = true;
                if (name.length() == 0) {
                    ownerName.setError("Name is required!");
                    valid = false;
                }
                // Both checks run before deciding, so an empty name and a bad number show their
                // errors together.
                if (!number.matches(regexStr)) {
                    ownerNumber.setError("Not Valid Phone Number");
                    valid = false;
                }
                if (valid) {
                    register(name, number);
                }
            }
        });

        editContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ISafeMainActivity.this, EditProfile_activity.class));
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // EditProfile_activity and the alert's notification may bring this instance back to the
        // front instead of creating a new one.
        setIntent(intent);
        handleStopAlert(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every return to the front, so a contact saved by EditProfile_activity shows.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // A missing key counts as not registered. register() in this class writes only owner_name
        // and owner_number, never regstatus, so the form keeps showing after a successful reply
        // until regstatus is written elsewhere.
        if (!pref.getBoolean("regstatus", false)) {
            registerLayout.setVisibility(View.VISIBLE);
            contactLayout.setVisibility(View.GONE);
        } else {
            registerLayout.setVisibility(View.GONE);
            contactLayout.setVisibility(View.VISIBLE);
            // A missing key yields null here, and setText(null) leaves the field empty.
            emergencyName.setText(pref.getString("emergency_name", null));
            emergencyNumber.setText(pref.getString("emergency_number", null));
        }
    }

    /**
     * The alert's notification opens this screen with "stopAlert" true, which ends the alert.
     */
    private void handleStopAlert(Intent intent) {
        if (intent.getBooleanExtra("stopAlert", false)) {
            AccessVariable.getInstance().notificationClickedValue(0);
        }
    }

    /**
     * Posts {"name","number"} to the register call. On "OK" the user id and the reply go into the
     * cache, the owner's name and number into MyPref, and the OTP screen opens.
     */
    private void register(final String name, final String number) {
        try {
            // The endpoint is the Build_URL resource followed by the Register_URL resource, on the
            // same base that the nearby-search call uses.
            String URL = getString(R.string.Build_URL) + getString(R.string.Register_URL);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("name", name);
            jsonBody.put("number", number);
            // Because a request body is given, Volley sends this as a POST.
            JsonObjectRequest req = new JsonObjectRequest(URL, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Any other result value, or a reply missing "result" or "id"
                                // (which makes getString throw), falls through to connectionError,
                                // so a refused registration shows the same toast as a network
                                // failure.
                                if ("OK".equals(response.getString("result"))) {
                                    IsafeCacheManager isafeCacheManager =
                                            IsafeCacheManager.getInstance(ISafeMainActivity.this);
                                    isafeCacheManager.putKeyValue("UserId", response.getString("id"));
                                    isafeCacheManager.putKeyValue("OKResponse", response.toString());
                                    SharedPreferences.Editor editor = getApplicationContext()
                                            .getSharedPreferences("MyPref", MODE_PRIVATE).edit();
                                    editor.putString("owner_name", name);
                                    editor.putString("owner_number", number);
                                    // commit writes synchronously, so the values are saved before
                                    // the OTP screen starts.
                                    editor.commit();
                                    startActivity(new Intent(ISafeMainActivity.this, IsafeOtpActivity.class));
                                    // Returning here skips the connectionError call below, which
                                    // is reached only on failure.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            connectionError();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    connectionError();
                }
            });
            // The tag lets queued register requests be cancelled together through the request
            // queue.
            AccessVariable.getInstance().addToRequestQueue(req, "RegisterTAG");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the network-error path and replies that are not "OK" use this, so the text does not
     * tell them apart.
     */
    private void connectionError() {
        Toast.makeText(getApplicationContext(), "Unable to connect to TCP", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, Phone_MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
