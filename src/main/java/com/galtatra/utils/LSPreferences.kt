/*
 * Holds the upgrade button text in the private "preferences" file. init must run before the
 * property is read or set, or the lateinit field throws.
 */
package com.galtatra.utils

import android.content.Context
import android.content.SharedPreferences

object LSPreferences {
    private const val SHARED_PREFERENCES_NAME = "preferences"
    private const val KEY_UPGRADE_BUTTON_TEXT = "key_purchaseButtonText"
    private lateinit var sharedPref: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        sharedPref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    var upgradeButtonText: String?
        get() {
            return sharedPref.getString(KEY_UPGRADE_BUTTON_TEXT, null)
        }
        set(upgradeButtonText) {
            val editor = sharedPref.edit()
            // Null, empty or whitespace-only text such as "  " removes the key, so the getter then
            // returns null.
            val normalizedText = upgradeButtonText?.trim()?.takeIf { it.isNotEmpty() }
            if (normalizedText != null) {
                editor.putString(KEY_UPGRADE_BUTTON_TEXT, upgradeButtonText)
            } else {
                editor.remove(KEY_UPGRADE_BUTTON_TEXT)
            }
            editor.apply()
        }
}
