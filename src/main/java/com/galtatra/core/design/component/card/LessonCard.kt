/*
 * Draws a lesson card: an image with a one-line title, a dark overlay and lock icon when the card
 * is locked, and a click callback. The look comes from a LessonCardStyle passed in by the caller.
 * The two LessonCardDefaults extension builders create that style from defaults and differ only in
 * their default image size. The card is built from nested layers: an outer Surface with a blurred
 * drop shadow, a box with a hard-edged colored shadow, and an inner clickable box that holds the
 * content.
 */
package com.galtatra.core.design.component.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.galtatra.R
import com.galtatra.core.design.component.preview.PreviewContainer
import com.galtatra.core.design.component.shadow.outerShadow

/**
 * Card design used to showcase a lesson item
 *
 * @param modifier Compose [Modifier]
 * @param card: Provides the card data to be used in the lesson card item
 * e.g title and image url
 * @param style: Provides the lesson card styles
 * @param onClick: Provide with a callback when the card was clicked
 */
@Composable
fun LessonCard(
    modifier: Modifier = Modifier,
    card: LessonCardData,
    style: LessonCardStyle,
    onClick: () -> Unit = { },
) {
    // Bottom padding comes before outerShadow, so the Surface keeps shadowSpace of free room below
    // the area the shadow is drawn around. The clip comes after the shadow in the chain, so it
    // only limits the modifiers and content that follow it.
    Surface(
        modifier = modifier
            .padding(bottom = LessonCardDefaults.shadowSpace)
            .outerShadow(
                blur = LessonCardDefaults.shadowBlur,
                color = LessonCardDefaults.cardDropShadow,
                shape = style.cardShape,
                offset = LessonCardDefaults.dropShadowOffset,
                spread = 2.dp
            ).clip(style.cardShape),
        shape = style.cardShape
    ) {
        // This layer draws a zero-blur shadow in style.shadowColor, moved by shadowOffset, to give
        // a solid colored edge. Its bottom padding shrinks the inner box by shadowSpace, leaving a
        // strip inside this clipped area where that colored layer can show.
        Box(
            modifier = Modifier
                .clip(style.cardShape)
                .outerShadow(
                    blur = 0.dp,
                    shape = style.cardShape,
                    color = style.shadowColor,
                    offset = LessonCardDefaults.shadowOffset
                )
                .padding(bottom = LessonCardDefaults.shadowSpace),
            contentAlignment = Alignment.TopStart
        ) {
            // Clip comes before background and clickable, so the fill and the press ripple follow
            // cardShape. The semantics block uses the card title as the accessible label. The lock
            // overlay below has no pointer handling, so a locked card still calls onClick.
            Box(
                modifier = Modifier
                    .clip(style.cardShape)
                    .background(style.backgroundColor)
                    .clickable(role = Role.Button, onClick = onClick)
                    .semantics { contentDescription = card.title },
                contentAlignment = Alignment.TopStart
            ) {
                // Adds a 6.dp inset on every side between the card edge and the image and title.
                Column(
                    modifier = Modifier
                        .clip(style.cardShape)
                        .padding(6.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The disk cache key is the image URL itself, so cards with the same URL share
                    // one disk entry. requiredSize forces exactly imageWidth by imageHeight, even
                    // if the parent offers less space. Crop fills that box and trims any overflow.
                    // The image has no description because the enclosing box already announces the
                    // title.
                    AsyncImage(
                        contentDescription = null,
                        model = ImageRequest.Builder(LocalContext.current)
                            .diskCacheKey(card.imageUrl) // cache on disk
                            .data(card.imageUrl) // load an image from network
                            .crossfade(true)
                            .build(),
                        modifier = Modifier
                            .requiredSize(
                                width = style.imageWidth,
                                height = style.imageHeight
                            )
                            .clip(style.imageShape),
                        contentScale = ContentScale.Crop
                    )
                    // The title is exactly as wide as the image, so a long title is cut to one
                    // line with an ellipsis at the image's right edge. fontSize and letterSpacing
                    // are passed directly, so they override the values in bodyMedium.
                    Text(
                        text = card.title,
                        modifier = Modifier
                            .requiredWidth(style.imageWidth)
                            .padding(top = 13.dp, bottom = 9.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        color = style.textColor,
                        fontSize = style.textSize,
                        letterSpacing = style.letterSpacing,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The overlay is declared after the Column, so it draws on top of it.
                // matchParentSize makes it cover the Column's measured area without changing the
                // Box's own size.
                if (card.locked) {
                    // LOCKED state
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .background(style.lockedForegroundColor)
                    )
                    Image(
                        painterResource(id = R.drawable.ic_lock),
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
 * Each parameter defaults to the matching LessonCardDefaults value. Image and card share one
 * default shape. The lockedForeground argument fills the style's lockedForegroundColor.
 */
@Composable
fun LessonCardDefaults.squared(
    imageWidth: Dp = this.squaredImageWidth,
    imageHeight: Dp = this.squaredImageHeight,
    imageShape: Shape = this.shape,
    cardShape: Shape = this.shape,
    backgroundColor: Color = this.cardBackground,
    lockedForeground: Color = this.cardLockedForeground,
    shadowColor: Color = this.cardShadow,
    textColor: Color = this.textColor,
    textSize: TextUnit = this.textSize,
    letterSpacing: TextUnit = this.letterSpacing,
): LessonCardStyle =
    LessonCardStyle(
        imageWidth = imageWidth,
        imageHeight = imageHeight,
        imageShape = imageShape,
        cardShape = cardShape,
        backgroundColor = backgroundColor,
        lockedForegroundColor = lockedForeground,
        shadowColor = shadowColor,
        textColor = textColor,
        textSize = textSize,
        letterSpacing = letterSpacing
    )

/**
 * Same mapping as squared. Only the default image width and height come from the rectangle values
 * instead.
 */
@Composable
fun LessonCardDefaults.rectangle(
    imageWidth: Dp = this.rectangleImageWidth,
    imageHeight: Dp = this.rectangleImageHeight,
    imageShape: Shape = this.shape,
    cardShape: Shape = this.shape,
    backgroundColor: Color = this.cardBackground,
    lockedForeground: Color = this.cardLockedForeground,
    shadowColor: Color = this.cardShadow,
    textColor: Color = this.textColor,
    textSize: TextUnit = this.textSize,
    letterSpacing: TextUnit = this.letterSpacing,
): LessonCardStyle =

    LessonCardStyle(
        imageWidth = imageWidth,
        imageHeight = imageHeight,
        imageShape = imageShape,
        cardShape = cardShape,
        backgroundColor = backgroundColor,
        lockedForegroundColor = lockedForeground,
        shadowColor = shadowColor,
        textColor = textColor,
        textSize = textSize,
        letterSpacing = letterSpacing
    )

@Preview
@Composable
private fun PreviewLessonCard() {
    PreviewContainer {
    }
}
