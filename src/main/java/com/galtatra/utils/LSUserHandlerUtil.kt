/*
 * Stores a user's email, a first-start flag, a device token and a purchase flag in one private
 * SharedPreferences file, and checks email syntax. init must run before any other preference
 * accessor, since each read and write goes through the lateinit preferences handle. Purchase-flag
 * writes reach registered listeners in one of two ways: through the preference change callback, or
 * directly from saveCurrentInappState when the value is unchanged.
 */
package com.galtatra.utils

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.CopyOnWriteArraySet
import java.util.regex.Pattern

object LSUserHandlerUtil {
    fun interface PurchaseStateListener {
        fun onPurchaseStateChanged(isPurchased: Boolean)
    }

    private const val SHARED_PREFERENCES_NAME = "preferences"
    private const val USER_EMAIL_KEY = "userEmailKey"
    private const val USER_FIRST_START_KEY = "userFirstStartKey"
    private const val USER_DEVICE_TOKEN_KEY = "deviceTokenKey"
    private const val USER_DEBUG_PARAMS = "userDebugParams"

    private val VALID_EMAIL_ADDRESS_REGEX: Pattern = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE
    )

    private lateinit var sharedPref: SharedPreferences

    /**
     * Copy-on-write iteration lets a listener unregister itself during a callback, and adding the
     * same listener twice keeps only one entry.
     */
    private val purchaseStateListeners = CopyOnWriteArraySet<PurchaseStateListener>()
    /**
     * Kept in a field because SharedPreferences holds change listeners weakly, so a lambda passed
     * inline could be collected and stop firing.
     */
    private val purchasePreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
        if (USER_DEBUG_PARAMS == key) {
            val purchased = preferences.getBoolean(USER_DEBUG_PARAMS, false)
            for (listener in purchaseStateListeners) {
                listener.onPurchaseStateChanged(purchased)
            }
        }
    }

    @JvmStatic
    fun init(context: Context) {
        sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        sharedPref.registerOnSharedPreferenceChangeListener(purchasePreferenceChangeListener)
    }

    @JvmStatic
    fun validate(emailStr: String): Boolean {
        val matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr)
        return matcher.find()
    }

    fun getSavedUserEmail(): String {
        // A missing key gives an empty string, so callers never receive null.
        return sharedPref.getString(USER_EMAIL_KEY, "") ?: ""
    }

    @JvmStatic
    fun saveUserEmail(userEmail: String?) {
        val editor = sharedPref.edit()
        editor.putString(USER_EMAIL_KEY, userEmail)
        editor.apply()
    }

    @JvmStatic
    fun isFirstStart(): Boolean {
        return sharedPref.getBoolean(USER_FIRST_START_KEY, true)
    }

    @JvmStatic
    fun setFirstStartFalse() {
        val editor = sharedPref.edit()
        editor.putBoolean(USER_FIRST_START_KEY, false)
        editor.apply()
    }

    @JvmStatic
    fun getDeviceToken(): String? {
        return sharedPref.getString(USER_DEVICE_TOKEN_KEY, "")
    }

    @JvmStatic
    fun setDeviceToken(deviceToken: String?) {
        val editor = sharedPref.edit()
        editor.putString(USER_DEVICE_TOKEN_KEY, deviceToken)
        editor.apply()
    }

    @JvmStatic
    fun saveCurrentInappState(isFullVersion: Boolean) {
        // When nothing is stored yet, getSavedInappState returns null, so sameState is false and
        // the change callback sends the notification.
        val sameState = getSavedInappState() == isFullVersion
        val editor = sharedPref.edit()
        editor.putBoolean(USER_DEBUG_PARAMS, isFullVersion)
        editor.apply()
        // An unchanged value does not trigger the preference listener, so notify directly
        if (sameState) {
            for (listener in purchaseStateListeners) {
                listener.onPurchaseStateChanged(isFullVersion)
            }
        }
    }

    @JvmStatic
    fun getSavedInappState(): Boolean? {
        // contains separates "never saved" from a stored false.
        return if (sharedPref.contains(USER_DEBUG_PARAMS)) {
            sharedPref.getBoolean(USER_DEBUG_PARAMS, false)
        } else null
    }

    fun registerPurchaseStateListener(listener: PurchaseStateListener) {
        purchaseStateListeners.add(listener)
    }

    fun unregisterPurchaseStateListener(listener: PurchaseStateListener) {
        purchaseStateListeners.remove(listener)
    }
}
