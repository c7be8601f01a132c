package com.zendeto.tcp.OtpRegistration;

import android.content.Context;
import android.content.SharedPreferences;

public class IsafeCacheManager {
    private static IsafeCacheManager instance;
    private final String USER_DATA = "isafe_data";
    private SharedPreferences sharedPreferences;
    private Context context;

    private IsafeCacheManager(Context context) {
        this.context = context.getApplicationContext();
        this.sharedPreferences = context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
    }

    /**
     * The application context of the first call's context is kept; later calls return the same
     * instance and ignore their argument.
     */
    public static IsafeCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new IsafeCacheManager(context);
        }
        return instance;
    }

    /**
     * Put key value to private shared preference
     *
     * @param key
     * @param value
     */
    public void putKeyValue(String key, String value) {
        // A null key or value is skipped, so nothing is stored and any existing value stays.
        if (key != null && value != null) {
            SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
            prefsPrivateEditor.putString(key, value);
            // commit() writes before returning, so this blocks the calling thread.
            prefsPrivateEditor.commit();
        }
    }

    /**
     * Get key value from private shared preference
     *
     * @param key
     * @return empty string if key doesn't exist
     */
    public String getValObj(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * Clear all user data from shared preference
     */
    public void clearAllData() {
        SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
        prefsPrivateEditor.clear();
        prefsPrivateEditor.commit();
    }
}
