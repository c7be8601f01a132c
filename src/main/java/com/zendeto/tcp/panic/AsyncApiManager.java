/*
 * Runs panic-session server calls: doInBackground picks an action from its first argument, and
 * each action queues a Volley request whose URL is the Build_URL string resource followed by a
 * per-action path. Starting a session may first text the stored emergency contact a map link to
 * the given coordinates. The start and add-location responses write the returned id into the
 * shared static sessionId, while stopping takes its id from the caller. The task returns "OK" once
 * the request is queued, without waiting for any reply.
 */
package com.zendeto.tcp.panic;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.telephony.SmsManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zendeto.tcp.OtpRegistration.IsafeCacheManager;
import com.zendeto.tcp.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncApiManager extends AsyncTask<Object, Void, String> {

    /**
     * Static, so every instance sees the latest id written by a start or add-location response; it
     * stays null until a response carrying sessionId arrives.
     */
    public static String sessionId;
    public static IsafeCacheManager isafeCacheManager;

    @Override
    protected String doInBackground(Object... data) {
        // "startsession" and "addlocation" expect a JSONObject in data[1] and throw
        // ClassCastException for anything else; "stopsession" uses data[1].toString() as the id;
        // any other action queues nothing.
        System.out.println("getting into data" + data[0]);
        if ("startsession".equals(data[0])) {
            JSONObject jsonObjSend = (JSONObject) data[1];
            startSession(jsonObjSend);
        } else if ("addlocation".equals(data[0])) {
            JSONObject jsonObjSend = (JSONObject) data[1];
            newLocation(jsonObjSend);
        } else if ("stopsession".equals(data[0])) {
            stopSession(data[1].toString());
        }
        return "OK";
    }

    protected void onPostExecute(JSONObject result) {
    }

    //Start Session
    public String startSession(JSONObject jsonObjSend) {
        System.out.println("START SESSION");
        Resources res = AccessVariable.getAppContext().getResources();

        String Main_URL = res.getString(R.string.Build_URL);
        String Api_URL = res.getString(R.string.STARTSession_URL);

        // The two resource strings are joined with no separator added, so any slash between them
        // has to be part of one of the strings.
        String URL = Main_URL + Api_URL;
        /*Get Current Status to see if already emergency details exists*/
        SharedPreferences pref = AccessVariable.getAppContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The SMS goes out only when regstatus is true in MyPref, and it is sent before the
        // request is queued, so the contact is texted even if the server call later fails.
        boolean appstatus = pref.getBoolean("regstatus", false);
        if (appstatus){
            /*Emergency details are present,send SMS*/
            SendSmstoEmergencyConact(jsonObjSend);
        }
        JsonObjectRequest req = new JsonObjectRequest(URL, jsonObjSend,
                                                      new Response.Listener<JSONObject>() {
                                                          @Override
                                                          public void onResponse(JSONObject response) {
                                                              try {
                                                                  // A response without sessionId throws JSONException
                                                                  // here; it is only printed and the previous
                                                                  // sessionId is kept.
                                                                  sessionId = response.getString("sessionId");
                                                              } catch (Exception e) {
                                                                  e.printStackTrace();
                                                              }
                                                          }
                                                      }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }
        }
        );
        // The request is handed to AccessVariable's queue under the tag startSessionTAG, and the
        // method returns null at once, before any response.
        AccessVariable.getInstance().addToRequestQueue(req, "startSessionTAG");
        return null;
    }

    /**
     * Takes the latitude and longitude strings from the session payload and the emergency name and
     * number from MyPref; if either coordinate key is missing, the JSONException is caught and no
     * SMS is sent.
     */
    private void SendSmstoEmergencyConact(JSONObject jsonObjSend) {
        System.out.println("in send sms");
        try{
            SharedPreferences pref =AccessVariable.getAppContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            String latitude=jsonObjSend.getString("latitude");
            String longitude=jsonObjSend.getString("longitude");
            String EmergencyName = pref.getString("emergency_name",null);
            String  EmergencyNo=pref.getString("emergency_number",null);
            final String MessageTextLocation= "http://www.google.com/maps/place/" + latitude + "," + longitude;
            String Messagecontent = "Hi "+EmergencyName+" , I am in an Emergency. Please contact Trivandrum City Police immediately. " +
                    "My current location is "+ MessageTextLocation + " . Reply TRACK to this message to get my next location.  " +
                    "Sent via iSafe";
            // Split long messages into multiple SMS parts
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits text longer than one SMS into parts that go out as one
            // multipart message; with no sent or delivery intents, the outcome is never reported
            // back here.
            ArrayList<String> parts = smsManager.divideMessage(Messagecontent);
            smsManager.sendMultipartTextMessage(EmergencyNo, null, parts, null, null);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Add Location
    public void newLocation(JSONObject jsonObjSend) {

        // Same request shape as startSession but against Addlocation_URL and without the SMS step;
        // its response also overwrites the shared sessionId.
        Resources res = AccessVariable.getAppContext().getResources();
        String Main_URL = res.getString(R.string.Build_URL);
        String Api_URL = res.getString(R.string.Addlocation_URL);
        String URL = Main_URL + Api_URL;

        JsonObjectRequest req = new JsonObjectRequest(URL, jsonObjSend,
                                                      new Response.Listener<JSONObject>() {
                                                          @Override
                                                          public void onResponse(JSONObject response) {
                                                              try {
                                                                  sessionId = response.getString("sessionId");
                                                              } catch (Exception e) {
                                                                  e.printStackTrace();
                                                              }
                                                          }
                                                      }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }
        }
        );
        AccessVariable.getInstance().addToRequestQueue(req, "newLocationTAG");
    }

    /**
     * Posts to Build_URL plus StopSession_URL with the id appended as the last text of the URL; a
     * successful reply is ignored and errors are only logged at debug level.
     */
    public String stopSession(final String sessionid){

        Resources res =  AccessVariable.getAppContext().getResources();

        String Main_URL = res.getString(R.string.Build_URL);
        String Api_URL = res.getString(R.string.StopSession_URL);
        String URL = Main_URL +Api_URL +sessionid;
        StringRequest strReq = new StringRequest(Request.Method.POST, URL,
                                                 new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error: " + error.getMessage());
            }
        });

        AccessVariable.getInstance().addToRequestQueue(strReq, "stopsessionTAG");
        return null;
    }


}
