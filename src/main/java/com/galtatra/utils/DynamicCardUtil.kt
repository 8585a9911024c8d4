/*
 * Keeps server-sent card JSON as raw strings in the default shared preferences and turns it back
 * into domain cards on request. The save calls write the string, or remove the key on null. The
 * read calls parse with Gson, keep only cards whose language equals the requested key, and map
 * them through mapToDomain. Stored arrays come either as grouped collections or as a flat legacy
 * list, and collectCards picks the parser from the first element. Gson parse errors are logged and
 * give an empty list or null.
 */
package com.galtatra.utils

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.galtatra.GaltaTraApplication
import com.galtatra.core.data.mapping.mapToDomain
import com.galtatra.domain.model.DynamicCard
import com.galtatra.domain.model.DynamicCardCollection
import org.json.JSONArray
import org.json.JSONObject

object DynamicCardUtil {
    private const val SAVED_CARDS_KEY = "DynamicCardsKey"
    private const val HEADER_CARD_KEY = "HeaderCardKey"
    /**
     * Resolved on first use of the object, so the application context must be available by then.
     */
    private val SHARED_PREFERENCES =
        PreferenceManager.getDefaultSharedPreferences(GaltaTraApplication.getContext())
    private val GSON = Gson()

    @JvmStatic
    fun saveHeaderCard(headerCardJson: JsonObject?) {
        val editor: SharedPreferences.Editor = SHARED_PREFERENCES.edit()
        if (headerCardJson != null) {
            editor.putString(HEADER_CARD_KEY, headerCardJson.toString())
        } else {
            editor.remove(HEADER_CARD_KEY)
        }
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        editor.apply()
    }

    @JvmStatic
    fun saveDynamicCards(dynamicCardsJson: JsonArray?) {
        val editor: SharedPreferences.Editor = SHARED_PREFERENCES.edit()
        if (dynamicCardsJson != null) {
            Logger.debug("Saving cards: $dynamicCardsJson")
            editor.putString(SAVED_CARDS_KEY, dynamicCardsJson.toString())
        } else {
            editor.remove(SAVED_CARDS_KEY)
        }
        editor.apply()

    }

    @JvmStatic
    fun getDynamicCards(languageKey: String?): List<DynamicCard> {
        // With nothing saved, the default "[]" yields an empty list.
        val jsonString: String = SHARED_PREFERENCES.getString(SAVED_CARDS_KEY, "[]") ?: "[]"
        return collectCards(jsonString, languageKey)
    }

    @JvmStatic
    fun getHeaderCard(): DynamicCard? {
        // A missing key reads as the empty default, which returns null.
        val jsonString: String? = SHARED_PREFERENCES.getString(HEADER_CARD_KEY, "")
        if (jsonString.isNullOrEmpty()) return null
        return try {
            GSON.fromJson(jsonString, com.galtatra.core.data.model.DynamicCard::class.java)
                .mapToDomain()
        } catch (e: Exception) {
            Logger.log("DynamicCards", "Error parsing header card: $e")
            null
        }
    }

    @JvmStatic
    fun getDynamicCardsCollection(languageKey: String?): List<DynamicCardCollection> {
        // Unlike getDynamicCards, this always parses as collections, so flat legacy entries lack a
        // group title and are dropped by collectNewVersionCards.
        val jsonString: String = SHARED_PREFERENCES.getString(SAVED_CARDS_KEY, "[]") ?: "[]"
        return collectNewVersionCards(jsonString, languageKey)
    }

    // Stored cards are either grouped collections (new format) or a flat card list (legacy format)
    private fun collectCards(
        jsonString: String,
        languageKey: String?
    ): List<DynamicCard> {
        val jsonArray = JSONArray(jsonString)
        if (jsonArray.length() == 0) return emptyList()
        // Only the first element is checked. If it has cardGroupTitle, the whole array is read as
        // collections and flattened; otherwise it is read as legacy cards.
        return if ((jsonArray.get(0) as JSONObject).has("cardGroupTitle")) {
            collectNewVersionCards(jsonString, languageKey).flatMap { collection -> collection.cards }
        } else collectLegacyVersionCards(jsonString, languageKey)
    }

    private fun collectNewVersionCards(
        jsonString: String,
        languageKey: String?
    ): List<DynamicCardCollection> {
        val result = try {
            GSON.fromJson(jsonString, Array<com.galtatra.core.data.model.DynamicCardCollection>::class.java)!!
        } catch (e: Exception) {
            Logger.log("DynamicCards", "Error parsing cards: $e")
            // Returns from the whole function, skipping the filter chain.
            return emptyList()
        }
            .toList()
            .filter { it.cardGroupTitle != null && it.cards != null }
            .map { collection ->
                val cards =
                    collection.cards?.filter { dynamicCard -> dynamicCard.language?.equals(languageKey) == true }
                collection.copy(cards = cards)
            }
            .filter { !it.cards.isNullOrEmpty() }
        return result.map { it.mapToDomain() }
    }

    private fun collectLegacyVersionCards(
        jsonString: String,
        languageKey: String?
    ): List<DynamicCard> {
        val result = try {
            GSON.fromJson(jsonString, Array<com.galtatra.core.data.model.DynamicCard>::class.java)!!
        } catch (e: Exception) {
            Logger.log("DynamicCards", "Error parsing legacy cards: $e")
            return emptyList()
        }
            .toList()
            .filter { card -> card.language?.equals(languageKey) == true }
        return result.map { it.mapToDomain() }
    }
}
