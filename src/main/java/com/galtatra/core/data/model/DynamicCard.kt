/*
 * Holds one card's raw data: every string is nullable and defaults to null, and both flags default
 * to false; the type strings stay unresolved until mapping.
 */
package com.galtatra.core.data.model

import java.io.Serializable

data class DynamicCard(
    val language: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val cardType: String? = null,
    val gameType: String? = null,
    val set: String? = null,
    val img: String? = null,
    val link: String? = null,
    val isCardFree: Boolean = false,
    val isCloseVisible: Boolean = false
) : Serializable
