/*
 * Data class grouping one header card's shapes, image height, colors and border settings, with
 * fields matching values named in HeaderCardDefaults.
 */
package com.galtatra.core.design.component.card

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

data class HeaderCardStyle(
    val shape: Shape,
    val imageShape: Shape,
    val imageHeight: Dp,
    val backgroundColor: Color,
    val shadowColor: Color,
    val lockedForegroundColor: Color,
    val cardBorderWidth: Dp,
    val cardBorderColorList: List<Color>,
)
