/*
 * Maps string identifiers to card layouts; fromValue returns REGULAR for null or unknown values,
 * so it never yields null.
 */
package com.galtatra.domain.model

enum class CardType(val value: String) {
    HEADER("headerCard"),
    REGULAR("regularCard"),
    SQUARED("squaredCard"),
    STACKED("stackedCard");

    companion object {
        fun fromValue(value: String?): CardType {
            return entries.find { it.value == value } ?: REGULAR
        }
    }
}
