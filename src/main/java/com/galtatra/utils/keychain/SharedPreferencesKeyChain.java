package com.galtatra.utils.keychain;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the values as they are given in the app's private preferences; wrap it in an
 * EncryptedKeyChain to keep them encrypted.
 */
public class SharedPreferencesKeyChain implements KeyChain {

    private static final String PREFERENCES_NAME = "lsKeyChain";

    private final SharedPreferences preferences;

    public SharedPreferencesKeyChain(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void set(String key, String value) throws KeyChainException {
        if (!preferences.edit().putString(key, value).commit()) {
            throw new KeyChainException("Could not store " + key);
        }
    }

    @Override
    public String get(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public void clear() throws KeyChainException {
        if (!preferences.edit().clear().commit()) {
            throw new KeyChainException("Could not clear the key chain");
        }
    }
}
