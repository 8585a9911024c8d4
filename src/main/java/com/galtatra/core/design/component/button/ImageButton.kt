/*
 * Draws a tappable image inside a sized, clipped box. ImageButtonDefaults.default collects size,
 * shape, padding and border settings into an ImageButtonStyle, using the ImageButtonDefaults
 * constants for anything not passed. ImageButton reads that style to build its modifier chain,
 * then fills the padded area with the drawable.
 */
package com.galtatra.core.design.component.button

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp

import com.galtatra.core.design.component.border.BorderProperties
import com.galtatra.core.design.util.thenIf

/**
 * The default border is solid, built from DefaultBorderWidth and DefaultBorderColor, but
 * ImageButton draws it only when hasBorder is true.
 */
@Composable
fun ImageButtonDefaults.default(
    size: Dp = DefaultSize,
    shape: Shape = DefaultShape,
    padding: Dp = DefaultImagePadding,
    hasBorder: Boolean = false,
    borderProperties: BorderProperties = BorderProperties.Solid(DefaultBorderWidth, DefaultBorderColor)
): ImageButtonStyle {
    return ImageButtonStyle(
        size = size,
        shape = shape,
        padding = padding,
        hasBorder = hasBorder,
        borderProperties = borderProperties
    )
}

@Composable
fun ImageButton(
    @DrawableRes drawableRes: Int,
    contentDescription: String,
    style: ImageButtonStyle = ImageButtonDefaults.default(),
    onClick: () -> Unit
) {
    // Modifier order sets the geometry: size fixes the outer box and clip cuts it to the shape.
    // Padding then shrinks the inner area, so border and clickable both use that inner region.
    // With the defaults, a 44 dp circle minus 7 dp on each side leaves 30 dp.
    Box(
        modifier = Modifier
            .size(style.size)
            .clip(style.shape)
            .padding(style.padding)
            .thenIf(
                Modifier.border(
                    style.borderProperties.width,
                    style.borderProperties.color,
                    style.shape
                ),
                style.hasBorder
            )
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // fillMaxSize with ContentScale.Fit scales the drawable to the padded area without
        // cropping, keeping its aspect ratio.
        Image(
            painter = painterResource(drawableRes),
            contentDescription = contentDescription,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}
