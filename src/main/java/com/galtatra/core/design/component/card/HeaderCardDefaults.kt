/*
 * Fixed design values for header cards: corner shapes, image heights for phone and tablet, colors,
 * border width and shadow spacing.
 */
package com.galtatra.core.design.component.card

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

object HeaderCardDefaults {
    val shape = RoundedCornerShape(20.dp)
    val imageShape = RoundedCornerShape(22.dp)

    val minimumImageHeight = 120.dp
    val imageHeight = 180.dp
    val tabletImageHeight = 300.dp

    val cardBackground = Color(0xFFFFE183)
    /**
     * Compose color literals are ARGB, so the leading 0x2E makes this black shadow about 18%
     * opaque.
     */
    val cardShadow = Color(0x2E000000)
    val cardDropShadow = Color(0x4D000000)
    /**
     * Six entries alternating two tones, so the list starts and ends on different colors.
     */
    val cardBorderColorList = listOf(
        Color(0xFFFCF5BF),
        Color(0xFFB9903E),
        Color(0xFFFCF5BF),
        Color(0xFFB9903E),
        Color(0xFFFCF5BF),
        Color(0xFFB9903E),
    )
    val cardLockedForeground = Color(0x803F3F3F)
    val cardBorderWidth = 6.dp

    val shadowBlur = 8.dp
    val shadowOffset = DpOffset(0.dp, 1.dp)

    val dropShadowOffset = DpOffset(0.dp, 2.dp)

    val shadowSpace = 4.dp
    val dropShadowSpace = 8.dp
}
