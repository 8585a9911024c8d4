package com.galtatra.core.design.component.card

/**
 * Sample values for the card previews. The style is built from LessonCardDefaults directly, because
 * the squared() builder is composable and cannot back a top-level value.
 */
internal val previewLessonCardData = LessonCardData(
    title = "Lesson",
    imageUrl = "https://picsum.photos/seed/111/150/100",
    locked = false,
)

/** The squared look: image and card share LessonCardDefaults' rounded shape. */
internal val lesson_card_style_rounded = LessonCardStyle(
    imageWidth = LessonCardDefaults.squaredImageWidth,
    imageHeight = LessonCardDefaults.squaredImageHeight,
    imageShape = LessonCardDefaults.shape,
    cardShape = LessonCardDefaults.shape,
    backgroundColor = LessonCardDefaults.cardBackground,
    lockedForegroundColor = LessonCardDefaults.cardLockedForeground,
    shadowColor = LessonCardDefaults.cardShadow,
    textColor = LessonCardDefaults.textColor,
    textSize = LessonCardDefaults.textSize,
    letterSpacing = LessonCardDefaults.letterSpacing,
)
