/*
 * Collects one emergency contact's name and mobile number, typed or picked from the device
 * contacts, checks them and sends them to the server. Text watchers keep two status flags current
 * as the user types. The Next button re-checks both fields and normalizes the number with
 * libphonenumber against the country chosen in the picker, and it posts the contact only when both
 * flags are 1. A third flag stops a second post from starting while one is pending. An OK reply
 * saves the name and number in the MyPref preferences and moves on after one second; any other
 * reply or an error puts the button in its error state.
 */
package com.zendeto.tcp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.mukesh.permissions.AppPermissions;
import com.nispok.snackbar.Snackbar;
import com.zendeto.tcp.OtpRegistration.IsafeCacheManager;
import com.zendeto.tcp.panic.AccessVariable;

import org.json.JSONObject;

public class AddEmergencyNoActivity extends AppCompatActivity {

    private AddEmergencyNoActivity curActivity;
    /**
     * Static, so every instance shares it; each onCreate reassigns it from
     * IsafeCacheManager.getInstance, and it supplies the user id sent with the request.
     */
    public static IsafeCacheManager isafeCacheManager;
    ActionProcessButton nxtbtn;
    /**
     * Number in E.164 form without its leading '+', as returned by parseContact; the request and
     * the saved preference both put the '+' back. It is set only when a Next tap passes every
     * check.
     */
    String contactFinal;
    CountryCodePicker ccp;
    String CountryID;
    Toolbar toolbar;
    private AppPermissions mRuntimePermission;
    /*  Contact Info Variables  */

    private static final int CONTACT_REQUEST_CODE = 4;
    TextView OwnerName;
    EditText ContactNo;
    EditText Contactname;
    ImageButton picContact;

    TextView picktextview;
    /**
     * Optional leading '+' followed by 10 to 14 digits and nothing else: "9876543210" passes,
     * while "98765 43210" (space) and "12345" (too short) fail. This is only a coarse check;
     * parseContact decides whether the number fits the chosen country.
     */
    String regexStr = "^[+]?[0-9]{10,14}$";
    /**
     * Flags holding 0 or 1. CONTACTNAMESTATUS is 1 while the name field is non-empty.
     * CONTACTNUMBERSTATUS is 1 once the number matches regexStr, and on Next also parseContact.
     * ADDEMERGENCYBTNSTATUS is 1 while a request is in flight.
     */
    int CONTACTNAMESTATUS = 0;
    int ADDEMERGENCYBTNSTATUS = 0;
    int CONTACTNUMBERSTATUS = 0;
    static final int ENABLE_VALIDATIONS = 1;
    /**
     * Passed to startActivityForResult by pick_emergency_contact and matched in onActivityResult.
     */
    static final int PICK_CONTACT = 1;      // Request code for picking
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_emergency_no);
        overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);

        nxtbtn = (ActionProcessButton) findViewById(R.id.NexttoHome);
        ContactNo = (EditText) findViewById(R.id.ContactNo);
        Contactname = (EditText) findViewById(R.id.ContactName);
        picktextview=(TextView)findViewById(R.id.PickcontactTextview);
        OwnerName=(TextView)findViewById(R.id.OwnerName);
        curActivity = this;
        isafeCacheManager = IsafeCacheManager.getInstance(this);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(" Edit Emergency contact");
        toolbar.setTitleTextColor(Color.WHITE);
        ccp=(CountryCodePicker)findViewById(R.id.ccp) ;
        mRuntimePermission=new AppPermissions(this);

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Upper-cases the SIM's ISO country code, e.g. "in" becomes "IN", so the picker can take
        // it as its default; resetToDefaultCountry then makes that the current selection.
        CountryID=tm.getSimCountryIso().toUpperCase();
        System.out.println("CountryID"+CountryID);
        ccp.setDefaultCountryUsingNameCode(CountryID);
        ccp.resetToDefaultCountry();
        OwnerName.setText("Hi " +pref.getString("owner_name", null));

        // The text label and the contact icon share this listener.
        View.OnClickListener pickContactListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With READ_CONTACTS already held, the picker opens at once; otherwise the
                // permission is requested, and onRequestPermissionsResult opens the picker when it
                // is granted.
                if (mRuntimePermission.hasPermission(Manifest.permission.READ_CONTACTS)) {
                    System.out.println("Permission already granted!");
                    pick_emergency_contact();
                } else {
                    mRuntimePermission.requestPermission(Manifest.permission.READ_CONTACTS, CONTACT_REQUEST_CODE);
                }
            }
        };
        picktextview.setOnClickListener(pickContactListener);

        /*  Checking Emergency contact name Textfield  */

        Contactname.addTextChangedListener(new TextWatcher() {
            // All three callbacks run the same test. beforeTextChanged sees the text before the
            // edit, but onTextChanged and afterTextChanged run after it, so the flag ends up
            // matching the new text. A non-empty name also clears any error mark set by the Next
            // button.
            public void onTextChanged(CharSequence c, int start, int before, int count) {

                if(Contactname.getText().toString().length()==0)
                    CONTACTNAMESTATUS =0;
                else
                {

                    Contactname.setError(null);
                    CONTACTNAMESTATUS =1;
                }
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {

                if(Contactname.getText().toString().length()==0)
                    CONTACTNAMESTATUS =0;
                else
                {

                    Contactname.setError(null);
                    CONTACTNAMESTATUS =1;
                }

            }

            public void afterTextChanged(Editable c) {
                if(Contactname.getText().toString().length()==0)
                    CONTACTNAMESTATUS =0;
                else
                {

                    Contactname.setError(null);
                    CONTACTNAMESTATUS =1;
                }
            }
        });



        /*  Checking Emergency contact number Textfield  */

        ContactNo.addTextChangedListener(new TextWatcher() {
            // Same scheme as the name watcher: after each edit the flag is 1 exactly when the
            // whole text matches regexStr, and a match clears an earlier error mark.
            public void onTextChanged(CharSequence c, int start, int before, int count) {

                if (!ContactNo.getText().toString().matches(regexStr)) {
                    CONTACTNUMBERSTATUS = 0;

                }
                else
                {
                    ContactNo.setError(null);
                    CONTACTNUMBERSTATUS = 1;

                }
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {

                if (!ContactNo.getText().toString().matches(regexStr)) {
                    CONTACTNUMBERSTATUS = 0;

                }
                else
                {
                    ContactNo.setError(null);
                    CONTACTNUMBERSTATUS = 1;

                }

            }

            public void afterTextChanged(Editable c) {
                if (!ContactNo.getText().toString().matches(regexStr)) {
                    CONTACTNUMBERSTATUS = 0;
                }
                else
                {
                    ContactNo.setError(null);
                    CONTACTNUMBERSTATUS =1;

                }
            }
        });





        nxtbtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // Writing the trimmed text back fires the name watcher. A name of only spaces
                // therefore becomes empty, CONTACTNAMESTATUS drops to 0 and no request is sent.
                Contactname.setText(Contactname.getText().toString().trim());
                if (Contactname.getText().toString().length() == 0) {
                    Contactname.setError("User name is required!");
                }
                else
                {
                    Contactname.setError(null);
                    CONTACTNAMESTATUS = 1;
                }
                if (!ContactNo.getText().toString().matches(regexStr)) {
                    ContactNo.setError("Not Valid Phone Number");
                }
                else
                {
                    ContactNo.setError(null);
                    CONTACTNUMBERSTATUS = 1;
                    if (!ContactNo.getText().toString().matches(regexStr)) {
                        ContactNo.setError("Not Valid Phone Number");
                    }
                    else
                    {
                        ContactNo.setError(null);
                        CONTACTNUMBERSTATUS = 1;
                        // A null result means libphonenumber found no valid mobile number for the
                        // picked country, so the flag is forced back to 0 and a dialog explains
                        // why. Example: "9876543210" with code "91" gives "919876543210" when
                        // accepted.
                        if (parseContact(ContactNo.getText().toString(),ccp.getSelectedCountryCode())!=null)
                            contactFinal=parseContact(ContactNo.getText().toString(),ccp.getSelectedCountryCode());
                        else
                        {
                            CONTACTNUMBERSTATUS = 0;
                            contact_number_error_alert();
                        }

                    }
                }
                // Both flags now reflect this tap. The watcher has set the name flag from the
                // trimmed text, and the number flag is 1 only if the pattern matched and
                // parseContact returned a number.
                if (CONTACTNAMESTATUS == 1 && CONTACTNUMBERSTATUS == 1) {

                    // Returns the button to its normal state and then into its in-progress state;
                    // the reply later sets 100 with "Success" or -1 with an error text.
                    nxtbtn.setProgress(0);
                    nxtbtn.setProgress(50);
                    // ADDEMERGENCYBTNSTATUS blocks a second request while one is pending. The
                    // reply or the request's error sets it back to 0.
                    if(ADDEMERGENCYBTNSTATUS ==0) {
                        try {
                            // Set before the request is built, so taps arriving while it is
                            // pending reach the "cancelled" branch. onErrorResponse and
                            // apiCallCompleted set it back to 0.
                            ADDEMERGENCYBTNSTATUS =1;
                            String okres = isafeCacheManager.getValObj("OKResponse");
                            System.out.println("Result res-->" + okres);
                            // jsonReq Body TO Send to the server
                            Resources res = getResources();
                            String Main_URL = res.getString(R.string.Build_URL);
                            String Api_URL = res.getString(R.string.Emergencycontact_URL);
                            // The endpoint is the base URL resource followed by the
                            // emergency-contact path resource.
                            String URL = Main_URL + Api_URL;
                            String id = isafeCacheManager.getValObj("UserId");
                            JSONObject contacts = new JSONObject();
                            // The contact map is keyed by the typed name, with the '+'-prefixed
                            // E.164 number as its value, e.g.
                            // {"contacts":{"Mom":"+919876543210"},"iSafeUserId":"42"}.
                            contacts.put(Contactname.getText().toString(), "+" + contactFinal);
                            JSONObject jsonBody = new JSONObject();
                            jsonBody.put("contacts", contacts);
                            jsonBody.put("iSafeUserId", String.valueOf(id));

                            // Because a body is supplied, Volley's JsonObjectRequest sends it as a
                            // POST. Volley delivers both listeners on the main thread, so they can
                            // touch the views directly.
                            JsonObjectRequest req = new JsonObjectRequest(URL, jsonBody,
                                    new Response.Listener<JSONObject>() {

                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                System.out.println(response.toString());

                                                // Hands the reply on as text; apiCallCompleted
                                                // parses it again and clears the pending flag.
                                                apiCallCompleted(response.toString());

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.e("Error: ", error.getMessage());
                                    // Clearing the flag lets the user tap Next again after a
                                    // network or server error.
                                    ADDEMERGENCYBTNSTATUS =0;
                                    nxtbtn.setErrorText("Please Try Again");
                                    nxtbtn.setProgress(-1);
                                }
                            });

                            // Adding request to request queue

                            AccessVariable.getInstance().addToRequestQueue(req, "AddemergencyTAG");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Resetting the number flag means the next tap must pass the pattern and
                        // parseContact again before another request can go out.
                        CONTACTNUMBERSTATUS = 0;
                    }
                    else {
                        System.out.println("cancelled");
                    }
                }
            }
        });
        picContact = (ImageButton) findViewById(R.id.picContact);

        picContact.setOnClickListener(pickContactListener);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Plays the reverse pair of the transition set in onCreate as the activity leaves the
        // foreground.
        overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
    }


/*
*  Getting selected emergency contact
* */
public void onActivityResult(int reqCode, int resultCode, Intent data) {
    super.onActivityResult(reqCode, resultCode, data);

    switch (reqCode) {
        // Only the contact picker's result is handled; a cancelled pick (not RESULT_OK) leaves
        // both fields as they were.
        case (PICK_CONTACT):
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                // The picked contact's URI gives one row, from which the id, the has-phone-number
                // flag and the display name are read.
                Cursor c = managedQuery(contactData, null, null, null, null);
                if (c.moveToFirst()) {
                    // retrieve the contact id
                    String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    // check whether contact has phone number
                    String hasPhn = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasPhn.equalsIgnoreCase("1")) {
                        // Selects the phone rows for that contact id. Only the first row's number
                        // is used, so a contact with several numbers yields the first one
                        // returned.
                        Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                        phoneCursor.moveToFirst();
                        // Whitespace is stripped, so a stored "+91 98765 43210" becomes
                        // "+919876543210".
                        String cnumModified = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\s", "");
                        phoneCursor.close();
                        // If the number contains the picker's code with '+', that many leading
                        // characters are dropped: "+919876543210" with +91 selected fills the
                        // field with "9876543210". Otherwise the stripped number goes in
                        // unchanged, and the watcher judges it against regexStr.
                        if (cnumModified.indexOf(ccp.getSelectedCountryCodeWithPlus()) != -1){
                            ContactNo.setText(cnumModified.substring(ccp.getSelectedCountryCodeWithPlus().length()));
                            System.out.println("yes");
                        }
                        else
                        {
                            ContactNo.setText(cnumModified);
                            System.out.println("no");
                        }

                        // Setting both fields fires their watchers, so the status flags update as
                        // if the user had typed the values.
                        String contactName= c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        Contactname.setText(contactName);

                    } else {
                        Toast.makeText(getApplicationContext(), "Valid phone number not found from this selection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
    }
}
    /**
     * Handles a JSON callback from the server after an API call and does further actions
     *
     * @param resultJsonStr - JSON result as string returned by the server
     */
    public void apiCallCompleted(String resultJsonStr) {
        // Code to process JSON response from API call, and takes further action
        ADDEMERGENCYBTNSTATUS =0;
        // The pending flag has already been cleared above, so every outcome, including a reply
        // that fails to parse, lets the user tap Next again.
        try {
            JSONObject resultJson = new JSONObject(resultJsonStr);
            // getString throws when the reply has no "result" key. That lands in the catch below,
            // which shows the error state and a snackbar.
            String result = resultJson.getString("result");
            if("OK".equals(result)) {
                // OK response, update UI to inform user
                nxtbtn.setCompleteText("Success");
                nxtbtn.setProgress(100);
                // Saves the contact under emergency_name and emergency_number (with '+') and marks
                // registration done with regstatus. commit writes synchronously, before the screen
                // changes.
                SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("emergency_name", Contactname.getText().toString());
                editor.putString("emergency_number", "+" + contactFinal);
                System.out.println("owner_number in emergency page+" + contactFinal);
                editor.putBoolean("regstatus", true);
                editor.commit();

                // Initialize a handler for Delayed execution
                Handler handler = new Handler();
                // After a one-second pause that lets the Success state show, devices on API 23 or
                // later, where runtime permissions apply, go to the permission screen; older ones
                // go straight to Phone_MainActivity. The clear-task flag removes this screen from
                // the back stack.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            final Intent i = new Intent(AddEmergencyNoActivity.this, CheckPermmisionsActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                        else {
                            final Intent i = new Intent(AddEmergencyNoActivity.this, Phone_MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                        finish();
                    }
                }, 1000);
            }
            else {
                // Any result other than "OK" shows the error text, and the user can tap again
                // because the flag is already 0.
                nxtbtn.setErrorText("Please Try Again");
                nxtbtn.setProgress(-1);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            nxtbtn.setErrorText("Please Try Again");
            nxtbtn.setProgress(-1);
            Snackbar.with(getApplicationContext()) // context
                    .text("Unable to connect to TCP") // text to display
                    .colorResource(R.color.navigationBarColor) // change the background color
                    .textColor(Color.WHITE)
                    .swipeToDismiss(true)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .animation(true) // animate surfacing the snackbar
                    .show(this); // activity where it is displayed
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and the request code is not. A grant opens the picker;
        // a denial does nothing.
        if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            pick_emergency_contact();
        }
    }
    public void pick_emergency_contact()
    {
        Intent contactPickerIntent =
                new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
        // The chosen contact comes back through onActivityResult under PICK_CONTACT.
        startActivityForResult(contactPickerIntent, PICK_CONTACT);
    }

    /**
     * Returns the number in E.164 form without '+' when libphonenumber judges it valid and of type
     * MOBILE or FIXED_LINE_OR_MOBILE for the given calling code. It returns null otherwise,
     * including when parsing fails.
     */
    public static String parseContact(String number, String countrycode) {
        Phonenumber.PhoneNumber phoneNumber = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String finalNumber = null;

        // countrycode is the calling code as decimal digits, e.g. "91". It is mapped to its main
        // region, so a number written without '+' is read as a national number of that region.
        // parseInt throws on a non-numeric code, and that exception is not caught here.
        String sDefaultRegion = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countrycode));
        boolean isValid = false;
        PhoneNumberUtil.PhoneNumberType numberType = null;
        try {
            // A number carrying its own leading '+' is read by that code rather than by
            // sDefaultRegion.
            phoneNumber = phoneUtil.parse(number, sDefaultRegion);
            isValid = phoneUtil.isValidNumber(phoneNumber);
            numberType = phoneUtil.getNumberType(phoneNumber);

        } catch (NumberParseException e) {
            e.printStackTrace();
        }catch (NullPointerException e) {
            e.printStackTrace();
        }

        // A valid number of any other type, such as fixed-line only, still yields null, which
        // sends the caller to the invalid-number dialog.
        if (isValid && (PhoneNumberUtil.PhoneNumberType.MOBILE == numberType ||
                PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE == numberType)) {

            // E.164 number without the leading '+'
            finalNumber =  phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);

        }
        return finalNumber;
    }
    public void contact_number_error_alert(){
        // Shows the picker's code joined to the field text, e.g. "+91" and "9876543210" as
        // "+919876543210". The OK button only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Invalid Number Format")
                .setMessage(ccp.getSelectedCountryCodeWithPlus()+ContactNo.getText().toString()+" is not a valid mobile number for the country: "+ccp.getSelectedCountryName())

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


}
