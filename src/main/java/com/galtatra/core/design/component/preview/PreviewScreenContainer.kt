package com.galtatra.core.design.component.preview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.galtatra.core.design.GaltaTraTheme

/**
 * Preview helper that wraps [content] in [GaltaTraTheme] inside a full-size box whose
 * content is aligned to the top-start corner.
 */
@Composable
fun PreviewScreenContainer(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The theme is outermost so the box and content compose inside it. fillMaxSize follows the
    // caller's modifier, so a size the caller sets still bounds the box.
    GaltaTraTheme {
        Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}
