package com.galtatra.core.design.component.card

import androidx.compose.runtime.Composable

/**
 * Sample values for the card previews.
 */
internal val previewLessonCardData = LessonCardData(
    title = "Lesson",
    imageUrl = "",
    locked = false,
)

/** The squared look: image and card share LessonCardDefaults' rounded shape. */
internal val previewLessonCardStyle: LessonCardStyle
    @Composable get() = LessonCardDefaults.squared()
