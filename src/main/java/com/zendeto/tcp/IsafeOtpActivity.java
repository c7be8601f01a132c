/*
 * Runs the OTP verification screen. The code shows the stored owner number, takes an OTP typed by
 * the user or delivered by a local broadcast, and posts it with the cached user id as JSON through
 * Volley. apiCallCompleted reads the reply and either opens AddEmergencyNoActivity or returns the
 * button to its error state. OTPSENDFLAG is the shared state that keeps a second request from
 * starting while one is pending or after one has succeeded. The field is reset to 0 on each
 * failure path so the user can retry.
 */
package com.zendeto.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.zendeto.tcp.OtpRegistration.IsafeCacheManager;
import com.zendeto.tcp.panic.AccessVariable;

import java.util.HashMap;

import org.json.JSONObject;

public class IsafeOtpActivity extends AppCompatActivity {


    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    EditText otpnum;
    TextView number;
    ActionProcessButton nxtbtn;

    /**
     * TEXTOTPSTATUS is 0 while the OTP field is empty and 1 once it holds text. Both the text
     * watcher and the click handler keep it current.
     */
    int TEXTOTPSTATUS = 0;
    /**
     * OTPSENDFLAG is 1 from the moment a request starts until some failure resets it. While it is
     * 1, StartOtpVerification does nothing. After a successful verification it stays 1 until the
     * activity finishes.
     */
    int OTPSENDFLAG = 0;
    SharedPreferences pref;
    String owner_number;
    private   Toolbar toolbar;
    Context mContext = this;
    /**
     * The manager is static, so it is shared by every instance of this activity. It is reassigned
     * in each onCreate.
     */
    public static IsafeCacheManager isafeCacheManager;
    private IsafeOtpActivity curActivity;
    GoogleApiClient googleApiClient;
    MessageReceiver messageReceiver;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isafe_otp);


        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        otpnum = (EditText) findViewById(R.id.otp);
        number = (TextView) findViewById(R.id.numberView);

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(" OTP Verification");
        toolbar.setTitleTextColor(Color.WHITE);


        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // If no owner number was ever saved, this is null and the number view shows nothing.
        owner_number = pref.getString("owner_number", null);

        System.out.println("owner_number in otp page"+owner_number);
        number.setText(owner_number);


        // Receives the OTP forwarded from an incoming SMS
        IntentFilter messageFilter = new IntentFilter(Intent.ACTION_SEND);
        messageReceiver = new MessageReceiver();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach the receiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);


        nxtbtn = (ActionProcessButton) findViewById(R.id.Nexttoadd);
        curActivity = this;
        isafeCacheManager = IsafeCacheManager.getInstance(this);

        otpnum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field sets the status back to 0 without showing an error. Any typed
                // text removes an error left by a previous click.
                if ((otpnum.getText().toString().length() == 0)) {

                    TEXTOTPSTATUS = 0;
                } else {

                    otpnum.setError(null);
                    TEXTOTPSTATUS = 1;
                }
            }
        });

        nxtbtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The emptiness check is repeated here because the watcher only fires on edits. A
                // click on a field that was never touched would otherwise keep the initial status
                // of 0 without showing the error message.
                if ((otpnum.getText().toString().length() == 0)) {

                    otpnum.setError("Please enter OTP received");
                    TEXTOTPSTATUS = 0;
                } else {

                    otpnum.setError(null);
                    TEXTOTPSTATUS = 1;
                }
                if(TEXTOTPSTATUS==1) {

                    if (isInternetConnected()) {
                        // Setting 0 before 50 resets the button from an earlier error or complete
                        // state. Setting 50 then shows it as in progress. Later code uses 100 for
                        // done and -1 for error.
                        nxtbtn.setProgress(0);
                        nxtbtn.setProgress(50);
                        StartOtpVerification();

                    } else {
                        nxtbtn.setErrorText("Sorry, Try Again");
                        nxtbtn.setProgress(-1);
                        // The Snackbar's action opens the Wi-Fi settings screen. The button has
                        // already been put into its error state, so the user can tap it again
                        // after connecting.
                        Snackbar.with(getApplicationContext())
                                .text("Sorry, No internet connectivity").colorResource(R.color.navigationBarColor)
                                .textColor(Color.WHITE).swipeToDismiss(true).duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                .animation(true)
                                .actionLabel("Turn On")
                                .actionColor(Color.GREEN)
                                .actionListener(new ActionClickListener() {
                                    @Override
                                    public void onActionClicked(Snackbar snackbar) {
                                        Intent dataOptionsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                        startActivity(dataOptionsIntent);
                                    }

                                })
                                .show(IsafeOtpActivity.this);
                    }

                }

            }
        });

    }

    private void StartOtpVerification() {
        if (OTPSENDFLAG == 0) {
            try {

                // The flag is set before the request is built, so a click or broadcast that
                // arrives while the request is pending is ignored.
                OTPSENDFLAG = 1;
                Resources res = getResources();
                String Main_URL = res.getString(R.string.Build_URL);
                String Api_URL = res.getString(R.string.OTP_URL);
                // The endpoint is the two string resources joined with nothing between them. For
                // example, a base ending in "/" and a path without a leading slash give a single
                // well-formed URL.
                String URL = Main_URL + Api_URL;

                HashMap<String, String> params = new HashMap<>();
                params.put("id",isafeCacheManager.getValObj("UserId"));
                params.put("otpValue", otpnum.getText().toString());

                // With a non-null JSON body, this JsonObjectRequest constructor sends a POST. The
                // body is {"id": cached UserId, "otpValue": field text}. Volley delivers both
                // listeners on the main thread, so they can touch the button and the flag
                // directly.
                JsonObjectRequest req = new JsonObjectRequest(URL, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {

                                try {

                                    // Errors thrown while handling the reply are only printed
                                    // here. apiCallCompleted catches its own parsing failures and
                                    // resets the flag itself.
                                    apiCallCompleted(response.toString());

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure or an HTTP error status arrives here instead of in
                        // onResponse.
                        VolleyLog.e("Error: ", error.getMessage());
                        nxtbtn.setErrorText("Sorry,Try Again");
                        nxtbtn.setProgress(-1);
                        // Reset so a retry is possible.
                        OTPSENDFLAG = 0;
                    }
                });

                // The request is handed over under the tag "OTP_TAG". Its outcome comes back only
                // through the two listeners above.
                AccessVariable.getInstance().addToRequestQueue(req, "OTP_TAG");
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    public class MessageReceiver extends BroadcastReceiver {

        public MessageReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // The OTP comes from the "OTP" string extra. It is written into the field, which also
            // triggers the text watcher. Verification then starts without the emptiness and
            // connectivity checks the button runs. If a request is already pending, the call does
            // nothing.
            String OTP = intent.getStringExtra("OTP");
            otpnum.setText(OTP);
            StartOtpVerification();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both onPause and onResume replace the transition with the scale/translate pair, so
        // leaving and returning use the same animation.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops any later broadcast from reaching a destroyed
        // activity's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    /*
       =========================================================
                   PROCESSING THE API CALLING RESULT
       =========================================================
    */
    public void apiCallCompleted(String resultJsonStr) {

        try {
            JSONObject jsonGet = new JSONObject(resultJsonStr);

            // getString throws if "result" or, further down, "status" is missing. That failure
            // lands in the catch block below and is handled like any other failure.
            String result = jsonGet.getString("result");

            // Only the exact string "OK" counts as success. For example, "ok" or an empty value
            // takes the else branch and resets the flag.
            if ("OK".equals(result)) {

                // Request succeeded; "status" tells whether the OTP was accepted

                String status = jsonGet.getString("status");
                OTPSENDFLAG = 1;
                // A "status" of "1" means the OTP was accepted. Any other value, such as "0",
                // shows the invalid-OTP error and allows another attempt.
                if ("1".equals(status)) {

                    nxtbtn.setCompleteText("Done");
                    nxtbtn.setProgress(100);

                    // Short delay before moving on to the next screen
                    Handler handler = new Handler();
                    // The Handler is created on the main thread, so the Runnable runs there about
                    // one second after the button shows "Done". finish() removes this screen from
                    // the back stack, and the flag stays 1 until then.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Intent activityChangeIntent = new Intent(IsafeOtpActivity.this, AddEmergencyNoActivity.class);
                            startActivity(activityChangeIntent);
                            finish();
                       }
                    }, 1000);


                } else {


                    nxtbtn.setErrorText("Invalid OTP, Please try again");
                    nxtbtn.setProgress(-1);
                    OTPSENDFLAG = 0;


                }

            } else {

                nxtbtn.setErrorText("Sorry,Try Again");
                nxtbtn.setProgress(-1);
                OTPSENDFLAG = 0;
                // This branch runs when the server answered but "result" was not "OK". The button
                // error and the snackbar are shown together.
                Snackbar.with(getApplicationContext()).text("No Internet Connection ").colorResource(R.color.navigationBarColor)
                        .textColor(Color.WHITE).swipeToDismiss(true).duration(Snackbar.SnackbarDuration.LENGTH_LONG).animation(true).show(this);
            }

        } catch (Exception e) {


            // This branch covers a malformed reply, a missing key, or a failure while updating the
            // views. Each of these resets the flag so the button can be used again.
            nxtbtn.setErrorText("Sorry,Try Again");
            nxtbtn.setProgress(-1);
            OTPSENDFLAG = 0;
            Snackbar.with(getApplicationContext()).text("Unable to connect to TCP").colorResource(R.color.navigationBarColor)
                    .textColor(Color.WHITE).swipeToDismiss(true).duration(Snackbar.SnackbarDuration.LENGTH_LONG).animation(true).show(this);

            e.printStackTrace();
        }

    }      //apiCallCompleted

    /*
       =========================================================
                     CHECK WHETHER INTERNET IS ON / OFF
       =========================================================
    */
    public boolean isInternetConnected() {
        ConnectivityManager mgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The method returns true when either Wi-Fi or mobile data is connected. getNetworkInfo
        // returns null when the device has no network of that type, which is why each result is
        // null-checked before isConnected is called.
        NetworkInfo wifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
    }


}
