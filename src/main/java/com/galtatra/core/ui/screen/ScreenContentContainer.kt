/*
 * Lays out a screen's content in a full-size Column on a Material Surface, stacked from the
 * top-left corner. By default it also intercepts system back presses and sends them to
 * onNavigateBack.
 */
package com.galtatra.core.ui.screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun ScreenContentContainer(
    modifier: Modifier = Modifier,
    onNavigateBack: () -> Unit = {},
    backHandler: @Composable () -> Unit = {
        BackHandler(true) { onNavigateBack() }
    },
    content: @Composable ColumnScope.() -> Unit
) {
    Surface {
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }

        // The default handler is always enabled, so it catches every back press; passing an empty
        // lambda registers no handler, and back falls through to the system.
        backHandler()
    }
}
