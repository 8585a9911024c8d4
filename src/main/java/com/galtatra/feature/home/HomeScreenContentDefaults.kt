/*
 * Fixed colours, app bar height and app bar show delay for the home screen, gathered in one
 * object.
 */
package com.galtatra.feature.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.time.Duration.Companion.milliseconds

internal object HomeScreenContentDefaults {
    // Background gradient
    val backgroundTop = Color(0xFF1E3A92)
    /**
     * Top and bottom share one colour, so the gradient passes through the lighter middle and
     * returns.
     */
    val backgroundMiddle = Color(0xFF2680CB)
    val backgroundBottom = Color(0xFF1E3A92)

    /**
     * The alpha rises slightly from 0x5C to 0x66, then drops to transparent at the bottom.
     */
    val appBarBackgroundTop = Color(0x5C000000)
    val appBarBackgroundMiddle = Color(0x66000000)
    val appBarBackgroundBottom = Color.Transparent
    val appBarContentHeight = 64.dp
    val appBarIdleShowDelay = 300.milliseconds
}
