/*
 * Immutable value holder for an image button's size, shape, padding and border settings, compared
 * and copied by value as a data class.
 */
package com.galtatra.core.design.component.button

import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import com.galtatra.core.design.component.border.BorderProperties

data class ImageButtonStyle(
    val size: Dp,
    val shape: Shape,
    val padding: Dp,
    val hasBorder: Boolean,
    val borderProperties: BorderProperties,
)
