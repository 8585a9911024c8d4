/*
 * Maps string identifiers to game kinds; unlike CardType, fromValue returns null for null or
 * unknown values.
 */
package com.galtatra.domain.model

enum class GameType(val value: String) {
    LearnToWrite("learn-to-write"),
    LearnToSpell("learn-to-spell"),
    Web("web");

    companion object {
        fun fromValue(value: String?): GameType? {
            return entries.find { it.value == value }
        }
    }
}
