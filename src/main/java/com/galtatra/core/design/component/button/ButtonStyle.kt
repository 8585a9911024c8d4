/*
 * Groups every visual setting of a button into one immutable value: its size and shape, a start
 * and end background color, shadow color, icon size and color, and text color, size, shadow and
 * weight.
 */
package com.galtatra.core.design.component.button

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.TextUnit

/**
 * As a data class it gets value equality and copy(), so a variant can reuse a style and change a
 * few fields; fontWeight alone may be null.
 */
data class ButtonStyle(
    val size: Dp,
    val shape: Shape,
    val backgroundStartColor: Color,
    val backgroundEndColor: Color,
    val shadowColor: Color,
    val iconSize: Dp,
    val iconColor: Color,
    val textColor: Color,
    val textSize: TextUnit,
    val textShadowColor: Color,
    val textShadowOffset: DpOffset,
    val textShadowBlurRadius: Dp,
    val fontWeight: FontWeight?
)
