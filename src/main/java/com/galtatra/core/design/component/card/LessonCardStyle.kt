/*
 * Bundles a lesson card's visual settings (image size and shape, card shape, colors and text
 * metrics) into one value whose data-class copy can change single fields.
 */
package com.galtatra.core.design.component.card

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

data class LessonCardStyle(
    val imageWidth: Dp,
    val imageHeight: Dp,
    val imageShape: Shape,
    val cardShape: Shape,
    val backgroundColor: Color,
    val lockedForegroundColor: Color,
    val shadowColor: Color,
    val textColor: Color,
    val textSize: TextUnit,
    val letterSpacing: TextUnit,
)
