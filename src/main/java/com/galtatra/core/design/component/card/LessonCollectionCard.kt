/*
 * Draws one lesson card as a stack, rendering the same data three times in a Box with two lifted,
 * narrowed copies behind the front one. Only the front copy takes the click callback.
 */
package com.galtatra.core.design.component.card

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.galtatra.core.design.component.preview.PreviewContainer

@Composable
fun LessonCollectionCard(
    card: LessonCardData,
    style: LessonCardStyle,
    onClick: () -> Unit,

    ) {
    val density = LocalDensity.current
    // Converted to pixels once, since graphicsLayer translation is in pixels.
    val stackOffsetPx = with(density) { 10.dp.toPx() }

    Box(
        modifier = Modifier.padding(top = 14.dp), contentAlignment = Alignment.TopStart,

        ) {

        // Background Cards: Slightly shrunk + slightly up
        for (i in 1..2) {
            // For i=1 this copy sits 10dp higher at 90% width with zIndex 1; for i=2, 20dp higher
            // at 80% width with zIndex 0.
            LessonCard(
                modifier = Modifier
                    .matchParentSize()
                    .zIndex(2f - i)
                    .graphicsLayer {
                        translationY = -(stackOffsetPx * i)
                        scaleX = 1f - (i * 0.10f)
                    },
                card = card,
                style = style
            )
        }

        // zIndex 3 keeps this copy on top, and it sets the Box size that the matchParentSize
        // copies follow.
        LessonCard(
            modifier = Modifier.zIndex(3f), card = card, style = style, onClick = onClick
        )
    }
}

@Preview
@Composable
private fun PreviewLessonCollectionCard() {
    PreviewContainer {
        LessonCollectionCard(
            card = previewLessonCardData,
            style = previewLessonCardStyle,
            onClick = {}
        )
    }
}
