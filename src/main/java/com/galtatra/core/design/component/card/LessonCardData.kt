/*
 * Immutable value holding a lesson card's title, image URL and locked flag.
 */
package com.galtatra.core.design.component.card

data class LessonCardData(
    val title: String,
    val imageUrl: String,
    val locked: Boolean,
)
