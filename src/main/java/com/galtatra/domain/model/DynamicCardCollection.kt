/*
 * Groups a list of cards under one required group title.
 */
package com.galtatra.domain.model

data class DynamicCardCollection(
    val cardGroupTitle: String,
    val cards: List<DynamicCard>
)
