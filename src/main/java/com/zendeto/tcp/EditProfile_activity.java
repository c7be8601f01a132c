/*
 * Shows the emergency contact's name and number stored in the "MyPref" preferences, and lets the
 * user switch to an edit mode where the contact can be typed or picked from the device contacts.
 * Text watchers and the save click keep two 0/1 flags for the name and number fields, and the save
 * click combines them. A save only goes ahead when both flags are 1 and parseContact turns the
 * number into digits with the country code and no plus. Those digits are stored in contactFinal
 * and POSTed with the user id from the cache through Volley. The reply reaches apiCallCompleted,
 * which on an "OK" result waits one second, then writes the contact to preferences and brings the
 * main screen forward.
 */
package com.zendeto.tcp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.nispok.snackbar.listeners.ActionClickListener;
import com.zendeto.tcp.OtpRegistration.IsafeCacheManager;
import com.zendeto.tcp.panic.AccessVariable;

import org.json.JSONObject;

public class EditProfile_activity extends AppCompatActivity {

    Button edit_profile_btn;
    EditText Emergency_Number;
    EditText Emergency_name;
    Toolbar toolbar;
    SharedPreferences pref;
    /**
     * Used both as the request code for the contact picker activity and as the request code for
     * the READ_CONTACTS permission request.
     */
    static final int PICK_CONTACT = 1;
    ImageButton picContact;
    private EditProfile_activity curActivity;
    public static IsafeCacheManager isafeCacheManager;
    /**
     * Digits of the normalized number without the plus, for example "919876543210". Only the save
     * click assigns it, and only after parseContact succeeds. Both the request body and the
     * preferences write add the "+" back in front.
     */
    String contactFinal;
    ActionProcessButton save_profile_btn;
    /**
     * Each of these flags is 0 or 1. The save click needs both name and number flags at 1 before
     * it sends anything.
     */
    int CONTACTNAMESTATUS=0;
    int CONTACTNUMBERSTATUS=0;
    /**
     * Set to 1 when a request is queued and back to 0 when apiCallCompleted handles a reply.
     */
    int ADDEMERGENCYBTNSTATUS=0;
    static final int ENABLE_VALIDATIONS = 1;
    CountryCodePicker ccp;
    String CountryID;
    LinearLayout openContactslayout;
    private AppPermissions mRuntimePermission;
    /**
     * An optional leading plus, then 10 to 14 digits and nothing else. "9876543210" matches, but
     * "98765 43210" and "98765-43210" fail because of the separator.
     */
    String regexStr = "^[+]?[0-9]{10,14}$";
    TextView picktextview ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_activity);
        curActivity = this;



        edit_profile_btn = (Button) findViewById(R.id.EditEmergencybtn);
        save_profile_btn= (ActionProcessButton) findViewById(R.id.DoneEmergency);
        Emergency_name = (EditText) findViewById(R.id.ContactName);
        Emergency_Number = (EditText) findViewById(R.id.ContactNo);
        openContactslayout = (LinearLayout) findViewById(R.id.openContactslayout);

        picktextview = (TextView) findViewById(R.id.PickcontactTextview);

        picContact= (ImageButton) findViewById(R.id.picContact);
        // Country Code Picker
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        mRuntimePermission = new AppPermissions(this);

        toolbar= (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(" Edit Emergency contact");
        toolbar.setTitleTextColor(Color.WHITE);
        TelephonyManager tm = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        // The SIM country ISO code is upper-cased so it can be passed to the picker as a name
        // code, for example "in" becomes "IN".
        CountryID= tm.getSimCountryIso().toUpperCase();

        System.out.println("CountryID" +CountryID);
        // The default is set first and then reset to, so that the country actually selected at
        // start is the SIM country.
        ccp.setDefaultCountryUsingNameCode(CountryID);
        ccp.resetToDefaultCountry();
        System.out.println("code:"+ccp.getDefaultCountryCodeWithPlus());

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // With nothing stored yet, getString returns null and the fields start out empty.
        Emergency_name.setText(pref.getString("emergency_name", null));
        Emergency_Number.setText(pref.getString("emergency_number", null));
        //Creating an instance of the cache
        isafeCacheManager = IsafeCacheManager.getInstance(EditProfile_activity.this);

        edit_profile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters edit mode by showing the picker row, the country code picker and the save
                // button, and enabling both fields.
                openContactslayout.setVisibility(View.VISIBLE);
                edit_profile_btn.setVisibility(View.GONE);
                save_profile_btn.setVisibility(View.VISIBLE);
                Emergency_name.setEnabled(true);
                Emergency_Number.setEnabled(true);
                ccp.setVisibility(View.VISIBLE);
                // Both flags are cleared, so an earlier 1 is not carried into this edit. The
                // watchers or the save click's own checks must set them again.
                CONTACTNAMESTATUS=0;
                CONTACTNUMBERSTATUS=0;
                System.out.println("CONTACTNAMESTATUS edit btn"+CONTACTNAMESTATUS+" CONTACTNUMBERSTATUS "+CONTACTNUMBERSTATUS);
                // Strip the selected country code from the stored number; with none stored yet the
                // field stays empty.
                if(pref.getString("emergency_number", "").indexOf(ccp.getSelectedCountryCodeWithPlus())!=-1){
                    // For example, a stored "+919876543210" with "+91" selected leaves
                    // "9876543210" in the field. The country code is removed by its length from
                    // the front of the string.
                    Emergency_Number.setText(pref.getString("emergency_number", null).substring(ccp.getSelectedCountryCodeWithPlus().length()));
                    System.out.println("yes");
                }
                else {
                    Emergency_Number.setText(pref.getString("emergency_number", null));
                    System.out.println("no");
                }
            }
        });

        // Each of the three callbacks sets the flag from the field's current text. Only
        // afterTextChanged sees the final text, so its result is the one that stays.
        Emergency_name.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(Emergency_name.getText().toString().length() == 0){
                    CONTACTNAMESTATUS=0;

                }else{
                    CONTACTNAMESTATUS=1;
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if(Emergency_name.getText().toString().length() == 0){
                    CONTACTNAMESTATUS=0;

                }else{
                    CONTACTNAMESTATUS=1;
                }

            }

            public void afterTextChanged(Editable s) {
                if(Emergency_name.getText().toString().length() == 0){
                    CONTACTNAMESTATUS=0;

                }else{
                    CONTACTNAMESTATUS=1;
                }

            }

        });
        //here we are listening any change of conatct number feild
        //and track whether it holds a valid number
        Emergency_Number.addTextChangedListener(new TextWatcher() {

            // Applies the same regex as the save click, so CONTACTNUMBERSTATUS follows whether the
            // raw field text is 10 to 14 digits.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(!Emergency_Number.getText().toString().matches(regexStr)){
                    CONTACTNUMBERSTATUS=0;

                }else{
                    CONTACTNUMBERSTATUS=1;
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if(!Emergency_Number.getText().toString().matches(regexStr)){
                    CONTACTNUMBERSTATUS=0;

                }else{
                    CONTACTNUMBERSTATUS=1;
                }

            }

            public void afterTextChanged(Editable s) {
                if(!Emergency_Number.getText().toString().matches(regexStr)){
                    CONTACTNUMBERSTATUS=0;

                }else{
                    CONTACTNUMBERSTATUS=1;
                }

            }

        });

        //ADD Emergency number  button
        save_profile_btn .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //name validation
                if(Emergency_name.getText().toString().length() == 0){
                    // The error is shown on the field. CONTACTNAMESTATUS is not changed here, so
                    // the watchers decide whether the save can still go ahead.
                    Emergency_name.setError( "User name is required!" );
                }else{
                    CONTACTNAMESTATUS=1;
                }
                // Contact number validation
                if(!Emergency_Number.getText().toString().matches(regexStr)){
                    // The regex check comes first. parseContact then applies the stricter test of
                    // whether the number is valid and a mobile number for the selected country.
                    Emergency_Number.setError("Not Valid Phone Number");
                }else{
                    CONTACTNUMBERSTATUS=1;
                    //normalizing the number to E.164 without the leading plus
                    if(parseContact(Emergency_Number.getText().toString(),ccp.getSelectedCountryCode())!=null){
                        contactFinal = parseContact(Emergency_Number.getText().toString(),ccp.getSelectedCountryCode());
                    }
                    else{
                        CONTACTNUMBERSTATUS=0;
                        contact_number_error_alert();
                    }

                }
                // Both flags must be 1. A typed name that never passed through a watcher still
                // gets its flag set by the check above.
                if(CONTACTNAMESTATUS==1 && CONTACTNUMBERSTATUS ==1){
                    if(isInternetConnected()) {
                        try {
                            // The button is set to 0 first so that an earlier error or complete
                            // state is cleared, and then to 50, which shows it as working.
                            save_profile_btn.setProgress(0);
                            save_profile_btn.setProgress(50);
                            ADDEMERGENCYBTNSTATUS=1;

                            // Only printed. The request does not depend on this value.
                            String okresponse = isafeCacheManager.getValObj( "OKResponse");
                            System.out.println("Result res-->"+okresponse);

                            Resources res = getResources();
                            String Main_URL = res.getString(R.string.Build_URL);
                            String Api_URL = res.getString(R.string.Emergencycontact_URL);
                            // The endpoint is the base URL resource followed by the path resource.
                            String URL = Main_URL+Api_URL;
                            //requesting through volley
                            //sending the contact and user id in JSON
                            String id = isafeCacheManager.getValObj("UserId");
                            JSONObject contacts = new JSONObject();
                            // The contact is keyed by its display name, so the body looks like
                            // {"contacts":{"Mom":"+919876543210"},"iSafeUserId":"42"}.
                            contacts.put(Emergency_name.getText().toString(), "+"+contactFinal);
                            JSONObject sendobj = new JSONObject();
                            sendobj.put("contacts", contacts);
                            sendobj.put("iSafeUserId", String.valueOf(id));
                            // Because a body is given, Volley sends this request as a POST. A
                            // successful reply goes to apiCallCompleted as a string.
                            JsonObjectRequest req = new JsonObjectRequest(URL,sendobj,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                System.out.println(response.toString());
                                                apiCallCompleted(response.toString());

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(final VolleyError error) {
                                    // A failed request only puts the button into its error state.
                                    // The fields stay enabled, so the user can tap save again.
                                    VolleyLog.e("Error: ", error.getMessage());
                                    save_profile_btn.setErrorText("Sorry, Try Again");
                                    save_profile_btn.setProgress(-1);
                                }
                            });
                            // Adding request to request queue
                            AccessVariable.getInstance().addToRequestQueue(req, "EditemergencyTAG");
                        }catch (Exception e){
                            e.printStackTrace();
                        }}
                    else{
                        // Offline: the button shows the error state at once and no request is
                        // built.
                        save_profile_btn.setErrorText("Sorry, Try Again");
                        save_profile_btn.setProgress(-1);
                        // No internet connectivity
                        Snackbar.with(getApplicationContext())
                                .text("Sorry, No internet connectivity")
                                .colorResource(R.color.navigationBarColor)
                                .textColor(Color.WHITE)
                                .swipeToDismiss(true)
                                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                                .animation(true)
                                .actionLabel("Turn On")
                                .actionColor(Color.GREEN)
                                .actionListener(new ActionClickListener() {
                                    @Override
                                    public void onActionClicked(Snackbar snackbar) {
                                        // The action opens Wi-Fi settings only. Mobile data is not
                                        // offered.
                                        Intent dataOptionsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                        startActivity(dataOptionsIntent);
                                    }
                                })
                                .show(EditProfile_activity.this);
                    }
                }

            }
        });

        // The icon and the text label share one listener that starts the picker with PICK_CONTACT.
        // Its result is read with READ_CONTACTS, so without it the listener asks for it instead,
        // and a tap after the grant opens the picker.
        View.OnClickListener pickContactListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRuntimePermission.hasPermission(Manifest.permission.READ_CONTACTS)) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent, PICK_CONTACT);
                } else {
                    // The request uses PICK_CONTACT as its code. This activity does not override
                    // the permission result callback, so nothing opens the picker automatically
                    // after the grant.
                    mRuntimePermission.requestPermission(Manifest.permission.READ_CONTACTS, PICK_CONTACT);
                }
            }
        };
        picContact.setOnClickListener(pickContactListener);
        //for textview click listner
        picktextview.setOnClickListener(pickContactListener);

    }

    /**
     * Saves the name, "+" plus contactFinal, and regstatus=true with commit, which writes
     * synchronously before the screen switch. It must run after the save click has set
     * contactFinal.
     */
    private void AddContactDetailstoSharedPrefrences() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("emergency_name", Emergency_name.getText().toString()); // Storing string
        editor.putString("emergency_number", "+"+contactFinal); // Storing string
        editor.putBoolean("regstatus", true); // Storing boolean - true/false
        editor.commit();

        // Bring the main screen back to the front and close this one
        Intent i = new Intent(this, ISafeMainActivity.class);
        // REORDER_TO_FRONT brings an existing main screen instance forward instead of stacking a
        // new one.
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        EditProfile_activity.this.finish();

        // finish() does not stop this method, so these lines still put the views back into
        // read-only mode on the closing screen.
        CONTACTNUMBERSTATUS=0;
        openContactslayout.setVisibility(View.GONE);
        edit_profile_btn.setVisibility(View.VISIBLE);
        save_profile_btn.setVisibility(View.GONE);
        Emergency_name.setEnabled(false);
        Emergency_Number.setEnabled(false);

    }

    /**
     * Returns true when either the Wi-Fi or the mobile network is connected. A null NetworkInfo
     * for either type counts as not connected.
     */
    public boolean isInternetConnected() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((wifi != null && wifi.isConnected())
                || (mobile != null && mobile.isConnected()))
            return true;
        else
            return false; // Internet connection is not present
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check for the request code, we might be usign multiple startActivityForReslut
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the URI of the chosen contact. The first row of that
                    // query gives its id, its has-phone flag and its display name.
                    Uri contactData = data.getData();
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String id =c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone =c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        Cursor phones;
                        // HAS_PHONE_NUMBER is "1" when the contact has at least one number.
                        // Otherwise the toast below is shown and both fields stay as they were.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            phones = getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = "+ id, null, null);
                            // Only the first phone row for the contact is used, even if it has
                            // several numbers.
                            phones.moveToFirst();
                            // Whitespace is removed, so "+91 98765 43210" becomes "+919876543210".
                            // With "+91" selected, the country code is then removed, leaving
                            // "9876543210".
                            String cnumModified = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\s", "");
                            phones.close();
                            //setting text without the selected country code

                            if(cnumModified.indexOf(ccp.getSelectedCountryCodeWithPlus())!=-1){
                                Emergency_Number.setText(cnumModified.substring(ccp.getSelectedCountryCodeWithPlus().length()));
                                System.out.println("yes");
                            }
                            else {
                                Emergency_Number.setText(cnumModified);
                                System.out.println("no");
                            }
                            // The name is set after the number. Each setText fires that field's
                            // watcher, which updates its flag.
                            String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            Emergency_name.setText(name);

                        }else
                        {
                            Toast.makeText(getApplicationContext(),"Valid phone number not found from this selection",Toast.LENGTH_SHORT).show();
                        }

                    }
                }

                break;
        }
    }
    /**
     * Called when the emergency contact API call is completed
     * @param resultJsonStr - the result JSON
     */
    public void apiCallCompleted(String resultJsonStr) {
        System.out.println("Add contact response"+resultJsonStr);

        // Marks the request as finished before the reply is examined.
        ADDEMERGENCYBTNSTATUS = 0;
        try {
            JSONObject jsonObject = new JSONObject(resultJsonStr);
            // getString throws if "result" is missing, which leads to the catch block.
            String status = jsonObject.getString("result");
            // Only a "result" of "OK" leads to saving. Any other result shows the error state, and
            // so does the catch below when getString throws on a missing key.
            if ("OK".equals(status)) {
                save_profile_btn.setCompleteText("Emergency Contact updated");
                save_profile_btn.setProgress(100);
                // The one-second delay lets the completed button text show before the preferences
                // are written and the screen closes.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {

                        AddContactDetailstoSharedPrefrences();
                    }
                }, 1000);}
            else {
                save_profile_btn.setErrorText("Please Try Again");
                save_profile_btn.setProgress(-1);
            }

        }
        catch(Exception e) {
            e.printStackTrace();
            save_profile_btn.setErrorText("Please Try Again");
            save_profile_btn.setProgress(-1);
            Snackbar.with(getApplicationContext())
                    .text("Unable to connect to TCP")
                    .colorResource(R.color.navigationBarColor)
                    .textColor(Color.WHITE)
                    .swipeToDismiss(true)
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .animation(true)
                    .show(EditProfile_activity.this);
        }


    }
    /**
     * Turns a typed number and a country calling code in digits, such as "91", into E.164 digits
     * without the plus. It returns null when parsing fails, when the number is not valid, or when
     * its type is anything other than MOBILE or FIXED_LINE_OR_MOBILE.
     */
    public static String parseContact(String contact,String countrycode) {
        String regionCode;
        Phonenumber.PhoneNumber phoneNumber = null;
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String finalNumber=null;

        // Maps the calling code to the library's main region for it, for example 44 to "GB", and
        // parse then uses that region.
        regionCode= phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(countrycode));
        boolean isValid = false;
        PhoneNumberUtil.PhoneNumberType numberType = null;
        try {
            // A number starting with "+" keeps its own country code. Any other number is read as a
            // national number of regionCode.
            phoneNumber = phoneNumberUtil.parse(contact, regionCode);
            isValid = phoneNumberUtil.isValidNumber(phoneNumber);
            numberType= phoneNumberUtil.getNumberType(phoneNumber);

        } catch (NumberParseException e) {
            // On a parse failure isValid stays false, so the method falls through and returns
            // null.
            e.printStackTrace();

        }catch (NullPointerException e) {
            e.printStackTrace();}

        if (isValid && (PhoneNumberUtil.PhoneNumberType.MOBILE == numberType || PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE== numberType)){
            // E.164 output always begins with "+", and substring(1) drops it, so "+447911123456"
            // becomes "447911123456".
            finalNumber= phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
            return finalNumber;

        }

        return finalNumber;
    }
    //alert dailog when no valid phone number
    public void contact_number_error_alert(){
        // Shows the selected code joined to the raw field text, for example "+91" and "12345". The
        // OK button only closes the dialog, and the fields stay editable.
        new AlertDialog.Builder(this)
                .setTitle("Invalid Number Format")
                .setMessage(ccp.getSelectedCountryCodeWithPlus()+Emergency_Number.getText().toString()+" is not a valid mobile number for the country: "+ccp.getSelectedCountryName())
                .setPositiveButton("ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    }
                })
                .show();

    }


}
