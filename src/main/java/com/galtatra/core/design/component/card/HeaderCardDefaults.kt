package com.galtatra.core.design.component.card

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

internal object HeaderCardDefaults {
    val Shape = RoundedCornerShape(20.dp)
    val ImageShape = RoundedCornerShape(22.dp)

    val MinimumImageHeight = 120.dp
    val ImageHeight = 180.dp
    val TabletImageHeight = 300.dp

    val CardBackground = Color(0xFFFFE183)
    /**
     * Colours are ARGB hex. Alpha 0x2E is 46/255, about 18% black, and 0x4D below is about 30%.
     */
    val CardShadow = Color(0x2E000000)
    val CardDropShadow = Color(0x4D000000)
    /**
     * Two colours alternate across six entries, so list order matters.
     */
    val CardBorderColorList = listOf(
        Color(0xFFFCF5BF),
        Color(0xFFB9903E),
        Color(0xFFFCF5BF),
        Color(0xFFB9903E),
        Color(0xFFFCF5BF),
        Color(0xFFB9903E),
    )
    /**
     * Alpha 0x80 is 128/255, about 50% dark grey.
     */
    val CardLockedForeground = Color(0x803F3F3F)
    val CardBorderWidth = 6.dp

    val ShadowBlur = 8.dp
    val ShadowOffset = DpOffset(0.dp, 1.dp)

    val DropShadowOffset = DpOffset(0.dp, 2.dp)

    val ShadowSpace = 4.dp
    val DropShadowSpace = 8.dp
}
