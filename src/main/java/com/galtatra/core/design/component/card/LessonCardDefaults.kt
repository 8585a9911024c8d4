/*
 * Collects fixed colors, image sizes, text metrics, corner shape and shadow geometry for lesson
 * cards as properties of one object, created once on first access.
 */
package com.galtatra.core.design.component.card

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object LessonCardDefaults {
    val cardBackground = Color(0xFFFFFCF3)
    val cardLockedForeground = Color(0x803F3F3F)
    val cardShadow = Color(0xFF9B925F)
    val cardDropShadow = Color(0x4D000000)

    /**
     * Rectangle and squared image sizes form separate width and height pairs.
     */
    val rectangleImageWidth = 268.dp
    val rectangleImageHeight = 180.dp
    val squaredImageWidth = 210.dp
    val squaredImageHeight = 166.dp

    val textColor = Color(0xE6161F64)
    val textSize = 14.sp
    val letterSpacing = 0.sp

    val shape = RoundedCornerShape(10.dp)
    val shadowBlur = 6.dp
    /**
     * Both offsets move shadows only downward, by different amounts.
     */
    val shadowOffset = DpOffset(x = 0.dp, y = 4.dp)
    val dropShadowOffset = DpOffset(x = 0.dp, y = 2.dp)
    val shadowSpace = 6.dp
}
