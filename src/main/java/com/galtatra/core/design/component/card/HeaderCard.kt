/*
 * Draws a tappable card that shows a remote image inside a shadowed frame with a gradient border,
 * and dims it with a centered lock icon when locked is true. HeaderCard reads its shapes, sizes
 * and colors from a HeaderCardStyle, which HeaderCardDefaults.default builds by filling each
 * argument from the matching HeaderCardDefaults member. The layers nest from the outside in: a
 * drop-shadowed, clipped Surface, then a box with a gradient shadow, then the bordered clickable
 * face that holds the image and the optional overlay.
 */
package com.galtatra.core.design.component.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.galtatra.R
import com.galtatra.core.design.component.preview.PreviewContainer
import com.galtatra.core.design.component.shadow.outerShadow

@Composable
fun HeaderCard(
    modifier: Modifier = Modifier,
    imageUrl: String,
    locked: Boolean,
    style: HeaderCardStyle = HeaderCardDefaults.default(),
    onClick: () -> Unit = {}
) {
    // The bottom padding leaves dropShadowSpace of empty layout below the card. The clip comes
    // after outerShadow in the chain, so only the content is clipped and the drop shadow is drawn
    // outside it.
    Surface(
        modifier = modifier
            .padding(bottom = HeaderCardDefaults.dropShadowSpace)
            .outerShadow(
                color = HeaderCardDefaults.cardDropShadow,
                blur = HeaderCardDefaults.shadowBlur,
                shape = style.shape,
                offset = HeaderCardDefaults.dropShadowOffset,
                spread = 2.dp,
            )
            .clip(style.shape),
        shape = style.shape,
    ) {
        // darkened tint of the border colors, used for the gradient shadow below the card
        val gradientColors = style.cardBorderColorList.map { color ->
            color.copy(alpha = 0.3f).compositeOver(Color.Red.copy(alpha = 0.2f)).compositeOver(Color.Black.copy(alpha = 0.6f))
        }
        // Each gradient color is set to alpha 0.3 before compositing, so the result always has the
        // same alpha whatever the input color: 0.3 + 0.2×0.7 = 0.44 over red, then 0.44 + 0.6×0.56
        // ≈ 0.78 over black. The bottom padding shortens the inner face by shadowSpace, which
        // leaves a strip of this hard-edged gradient shadow (blur 0) showing below it.
        Box(
            modifier = Modifier
                .clip(style.shape)
                .outerShadow(
                    brush = Brush.linearGradient(gradientColors),
                    shape = style.shape,
                    offset = HeaderCardDefaults.shadowOffset,
                    blur = 0.dp,
                )
                .padding(bottom = HeaderCardDefaults.shadowSpace)
        ) {
            // The clickable sits on the whole face, lock overlay included, so onClick still fires
            // when the card is locked.
            Box(
                modifier = Modifier
                    .clip(style.shape)
                    .background(style.backgroundColor)
                    .border(
                        style.cardBorderWidth,
                        Brush.linearGradient(style.cardBorderColorList),
                        shape = style.shape,
                    )
                    .clickable(
                        role = Role.Button,
                        onClick = onClick
                    )
            ) {
                // The 4dp padding insets the image from the border drawn on the parent box.
                Column(
                    modifier = Modifier
                        .clip(style.shape)
                        .padding(4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    val context = LocalContext.current
                    // The disk cache entry is keyed by the URL string itself. Crop fills the full
                    // width at imageHeight. A null contentDescription makes the image decorative
                    // for accessibility.
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .diskCacheKey(imageUrl)
                            .data(imageUrl)
                            .crossfade(true)
                            .build(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(style.imageHeight)
                            .clip(style.imageShape)
                    )
                }
                // The overlay comes after the Column, so it draws on top of the image.
                // matchParentSize takes the box's size without changing how the box is measured.
                if (locked) {
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .background(style.lockedForegroundColor)
                    )

                    // The lock icon has no content description, so screen readers are not told
                    // that the card is locked.
                    Image(
                        painter = painterResource(R.drawable.ic_lock),
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.Center)
                    )
                }
            }
        }
    }
}

/**
 * Each argument falls back to the HeaderCardDefaults member of the same purpose. Values are passed
 * by position, so their order must match the HeaderCardStyle constructor.
 */
@Composable
fun HeaderCardDefaults.default(
    shape: Shape = this.shape,
    imageShape: Shape = this.imageShape,
    imageHeight: Dp = this.imageHeight,
    backgroundColor: Color = cardBackground,
    shadowColor: Color = cardShadow,
    lockedForeground: Color = cardLockedForeground,
    cardBorderWidth: Dp = this.cardBorderWidth,
    cardBorderColorList: List<Color> = this.cardBorderColorList,
): HeaderCardStyle = HeaderCardStyle(
    shape,
    imageShape,
    imageHeight,
    backgroundColor,
    shadowColor,
    lockedForeground,
    cardBorderWidth,
    cardBorderColorList,
)

@Composable
@Preview
private fun PreviewHeaderCard() {
    PreviewContainer {
        // Renders an unlocked card with the default style and a sample image URL.
        HeaderCard(
            imageUrl = "https://picsum.photos/seed/111/150/100",
            locked = false,
        )
    }
}
