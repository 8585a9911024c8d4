/*
 * Keeps a pair of login strings and a validity flag, using an EncryptedKeyChain layered over a
 * SharedPreferencesKeyChain, or the private "lsPrefs" SharedPreferences file if that keychain
 * could not be built. The constructor makes the choice once. Every public method then branches on
 * whether keyChain is null, so one object never mixes the two stores. The flag is stored as the
 * string "1" or "0".
 */
package com.galtatra.ui.subscription;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtatra.GaltaTraApplication;
import com.galtatra.utils.Logger;
import com.galtatra.utils.keychain.EncryptedKeyChain;
import com.galtatra.utils.keychain.KeyChain;
import com.galtatra.utils.keychain.KeyChainException;
import com.galtatra.utils.keychain.SharedPreferencesKeyChain;

public class CredentialStore {

    private static final String TAG = "CredentialStore";

    private static final String SUB_KEY = "ls_sub";
    private static final String ID_KEY = "ls_id";
    private static final String VALID_KEY = "ls_valid";

    /**
     * Stays null only when the constructor caught a KeyChainException, which routes every method
     * to the preference fallback.
     */
    private KeyChain keyChain = null;

    public CredentialStore(Context context) {
        try {
            // The failure is logged and swallowed, so construction itself never throws.
            keyChain = new EncryptedKeyChain(context, new SharedPreferencesKeyChain(context));
        } catch (KeyChainException e) {
            Logger.error(TAG, "Could not initialize keychain");
            e.printStackTrace();
        }

    }


    /**
     * Only the keychain branch can throw; the fallback writes each key asynchronously through
     * saveToSharedPreferences.
     */
    public void setCredentials(String sub, String id) throws KeyChainException {
        if(keyChain != null) {
            keyChain.set(SUB_KEY, sub);
            keyChain.set(ID_KEY, id);
        } else {
            saveToSharedPreferences(SUB_KEY, sub);
            saveToSharedPreferences(ID_KEY, id);
        }
    }

    /**
     * A keychain read error gives null rather than a Credentials object. In the fallback, missing
     * keys come back as empty strings, which Credentials.isValid counts as present because it only
     * checks for null.
     */
    public Credentials getCredentials() {
        if(keyChain != null) {
            try {
                return new Credentials(keyChain.get(SUB_KEY), keyChain.get(ID_KEY));
            } catch (KeyChainException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            String sub = getSharedPreferences(SUB_KEY);
            String id = getSharedPreferences(ID_KEY);
            return new Credentials(sub, id);
        }
    }

    public void setTeacherValid(boolean isValid) throws KeyChainException {
        if(keyChain != null) {
            // clear() runs before the flag is written, so the "0" written next is stored after the
            // clear.
            if(!isValid)
                keyChain.clear();
            keyChain.set(VALID_KEY, (isValid? "1" : "0"));
        } else {
            // The fallback removes just the two credential keys; the flag key is overwritten below
            // instead of removed.
            if(!isValid) {
                removeFromSharedPreferences(SUB_KEY);
                removeFromSharedPreferences(ID_KEY);
            }
            saveToSharedPreferences(VALID_KEY, (isValid? "1" : "0"));
        }
    }

    public boolean isTeacherValid() throws KeyChainException {

        if(keyChain != null) {
            return keyChain.get(VALID_KEY).equals("1");
        } else {
            // A flag that was never saved reads as the empty string, so this returns false.
            return getSharedPreferences(VALID_KEY).equals("1");
        }
    }


    private void saveToSharedPreferences(String key, String value) {
        SharedPreferences preferences = GaltaTraApplication.getContext().getSharedPreferences("lsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply() writes in the background, while removeFromSharedPreferences uses commit(), which
        // writes synchronously.
        editor.apply();
    }

    private String getSharedPreferences(String key) {
        SharedPreferences preferences = GaltaTraApplication.getContext().getSharedPreferences("lsPrefs", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    private void removeFromSharedPreferences(String key) {
        SharedPreferences preferences = GaltaTraApplication.getContext().getSharedPreferences("lsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }


    /**
     * Immutable pair as read back from either store; isValid is true whenever both values are
     * non-null, including empty strings.
     */
    public static class Credentials {

        private final String sub;
        private final String id;

        Credentials(String sub, String id) {
            this.sub = sub;
            this.id = id;
        }

        public String getSub() {
            return sub;
        }

        public String getId() {
            return id;
        }

        public boolean isValid() {
            return sub != null && id != null;
        }

    }

}
