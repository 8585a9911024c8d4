/*
 * Fallback values for ImageButtonDefaults.default. A 44 dp circle with 7 dp padding leaves a 30 dp
 * image, and the optional border is 1 dp and white.
 */
package com.galtatra.core.design.component.button

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object ImageButtonDefaults {

    val DefaultSize: Dp = 44.dp

    val DefaultShape: RoundedCornerShape = CircleShape

    val DefaultImagePadding: Dp = 7.dp

    val DefaultBorderWidth: Dp = 1.dp

    val DefaultBorderColor: Color = Color.White
}
