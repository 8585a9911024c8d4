/*
 * Groups cards under a title; both properties may be null here.
 */
package com.galtatra.core.data.model

data class DynamicCardCollection(
    val cardGroupTitle: String? = null,
    val cards: List<DynamicCard>? = null
)
