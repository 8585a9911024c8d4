/*
 * Draws a pressable Compose button from three nested layers: an outer Surface with a blurred drop
 * shadow, a Box with a hard offset shadow, and a gradient Row holding an optional tinted icon and
 * the title. Every colour, size and shape comes from a ButtonStyle, while the shadow spacing, blur
 * and offsets are fixed ButtonDefaults values. ButtonDefaults.default builds that style, with each
 * argument falling back to a ButtonDefaults constant. The preview renders five variants that
 * toggle the icon and the two shadow colours.
 */
package com.galtatra.core.design.component.button

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.galtatra.R
import com.galtatra.core.design.component.preview.PreviewContainer
import com.galtatra.core.design.component.preview.ThemedPreview
import com.galtatra.core.design.component.shadow.outerShadow

/**
 * `icon` is just the drawable id with no showing logic. The icon is only shown when `showIcon` is true.
 */
@Composable
fun Button(
    modifier: Modifier = Modifier,
    title: String,
    @DrawableRes icon: Int,
    showIcon: Boolean = false,
    style: ButtonStyle = ButtonDefaults.default(),
    onClick: () -> Unit
) {
    // Shadow takes its offset and blur in pixels, so the style's Dp values are converted with the
    // current density; a 1.dp offset at density 3 becomes 3f px.
    val density = LocalDensity.current
    val textShadowOffsetX = with(density) { style.textShadowOffset.x.toPx() }
    val textShadowOffsetY = with(density) { style.textShadowOffset.y.toPx() }
    val textShadowRadius = with(density) { style.textShadowBlurRadius.toPx() }

    // Background drop shadow
    val modifierBackgroundDropShadow = modifier
        .padding(bottom = ButtonDefaults.shadowSpace)
        .outerShadow(
            ButtonDefaults.backgroundDropShadow,
            blur = ButtonDefaults.shadowBlur,
            shape = style.shape,
            offset = ButtonDefaults.dropShadowOffset,
            spread = 2.dp
        )
        .clip(style.shape)

    // The caller's modifier comes first, so its size and placement wrap the bottom padding
    // reserved for the drop shadow. The final clip keeps the Surface's own drawing inside
    // style.shape.
    Surface(
        modifier = modifierBackgroundDropShadow,
        shape = style.shape
    ) {
        // Outer shadow
        Box(
            modifier = Modifier
                .clip(style.shape)
                .outerShadow(
                    style.shadowColor,
                    blur = 0.dp,
                    shape = style.shape,
                    offset = ButtonDefaults.shadowOffset
                )
                .padding(bottom = ButtonDefaults.shadowSpace)
        ) {
            // Clip runs before outerShadow on the enclosing Box, so the hard shadow shows only
            // inside the shape, in the strip left by the Box's bottom padding. Here the height is
            // fixed at style.size. Because clickable comes after the 18.dp horizontal padding, the
            // two side strips are not part of the click target.
            Row(
                modifier = Modifier
                    .height(style.size)
                    .clip(style.shape)
                    // Gradient background
                    .background(
                        Brush.verticalGradient(
                            0.0f to style.backgroundStartColor,
                            1.0f to style.backgroundEndColor
                        )
                    )
                    .padding(horizontal = 18.dp)
                    .clickable(onClick = onClick, role = Role.Button),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // painterResource is only called when showIcon is true, so icon is never resolved
                // otherwise. The 8.dp spacing only appears when both children are present. The
                // icon is decorative, so screen readers read only the title.
                if (showIcon) {
                    Image(
                        painter = painterResource(id = icon),
                        contentDescription = null,
                        modifier = Modifier.size(style.iconSize),
                        colorFilter = ColorFilter.tint(style.iconColor)
                    )
                }

                // uppercase() uses locale-invariant rules, so the displayed title ignores the
                // device language's casing. The text shadow's colour, offset and blur come from
                // the style and the pixel values computed above.
                Text(
                    text = title.uppercase(),
                    color = style.textColor,
                    fontSize = style.textSize,
                    fontWeight = style.fontWeight,
                    style = TextStyle(
                        shadow = Shadow(
                            color = style.textShadowColor,
                            offset = Offset(textShadowOffsetX, textShadowOffsetY),
                            blurRadius = textShadowRadius
                        )
                    )
                )
            }
        }
    }
}

// Style

@Composable
fun ButtonDefaults.default(
    size: Dp = ButtonDefaults.size,
    shape: Shape = ButtonDefaults.shape,
    backgroundStartColor: Color = ButtonDefaults.backgroundStartColor,
    backgroundEndColor: Color = ButtonDefaults.backgroundEndColor,
    shadowColor: Color = ButtonDefaults.shadowColor,
    iconSize: Dp = ButtonDefaults.iconSize,
    iconColor: Color = ButtonDefaults.iconColor,
    textColor: Color = ButtonDefaults.textColor,
    textSize: TextUnit = ButtonDefaults.textSize,
    weight: FontWeight? = ButtonDefaults.weight,
    textShadowColor: Color = ButtonDefaults.textShadowColor,
    textShadowOffset: DpOffset = ButtonDefaults.textShadowOffset,
    textShadowRadius: Dp = ButtonDefaults.textShadowRadius,
): ButtonStyle {
    // The arguments are positional, so their order must match the ButtonStyle constructor. weight
    // goes last even though it is declared tenth. Several neighbours share a type (Color, Dp), so
    // reordering them would compile but swap values silently.
    return ButtonStyle(
        size,
        shape,
        backgroundStartColor,
        backgroundEndColor,
        shadowColor,
        iconSize,
        iconColor,
        textColor,
        textSize,
        textShadowColor,
        textShadowOffset,
        textShadowRadius,
        weight
    )
}

// Preview

@ThemedPreview
@Composable
private fun PreviewButton() {
    // Each Button passes only the arguments it varies and leaves the rest at their defaults.
    PreviewContainer {
        // The text and hard shadows are set to Transparent and the icon is hidden, showing the
        // plain gradient face.
        Button(
            title = "Normal",
            icon = R.drawable.ic_check_circle,
            style = with(ButtonDefaults) {
                // default is an extension on ButtonDefaults, so with(ButtonDefaults) supplies its
                // receiver.
                default(
                    textShadowColor = Color.Transparent,
                    shadowColor = Color.Transparent
                )
            },
            onClick = {

            })

        // Same as the previous variant except the icon is shown, to check the icon-to-text
        // spacing.
        Button(
            title = "Normal",
            icon = R.drawable.ic_check_circle,
            showIcon = true,
            style = with(ButtonDefaults) {
                default(
                    textShadowColor = Color.Transparent,
                    shadowColor = Color.Transparent
                )
            },
            onClick = {

            })

        // Uses the full default style, so both shadows use the ButtonDefaults colours.
        Button(
            title = "Normal",
            icon = R.drawable.ic_check_circle,
            onClick = {

            })

        // Arguments match the previous button; only the title differs.
        Button(
            title = "Shadow",
            icon = R.drawable.ic_check_circle,
            onClick = {

            })

        // Default shadows together with a visible icon.
        Button(
            title = "Shadow",
            icon = R.drawable.ic_check_circle,
            showIcon = true,
            onClick = {

            })
    }
}
