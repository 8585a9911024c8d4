/*
 * Holds one card's text, image, link, layout and game kind. Every field is optional or defaulted,
 * and the class is Java-Serializable.
 */
package com.galtatra.domain.model

import java.io.Serializable

data class DynamicCard(
    val language: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val cardType: CardType? = null,
    val gameType: GameType? = null,
    val set: String? = null,
    val img: String? = null,
    val link: String? = null,
    val cardFree: Boolean = false,
    val closeVisible: Boolean = false
): Serializable
