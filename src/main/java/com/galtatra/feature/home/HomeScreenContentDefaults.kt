package com.galtatra.feature.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.time.Duration.Companion.milliseconds

internal object HomeScreenContentDefaults {
    // Background gradient
    val BackgroundTop = Color(0xFF1E3A92)
    val BackgroundMiddle = Color(0xFF2680CB)
    /**
     * Same colour as the top, so the gradient is symmetric.
     */
    val BackgroundBottom = Color(0xFF1E3A92)

    /**
     * Black at roughly 36% then 40% alpha, fading to transparent.
     */
    val AppBarBackgroundTop = Color(0x5C000000)
    val AppBarBackgroundMiddle = Color(0x66000000)
    val AppBarBackgroundBottom = Color.Transparent
    val AppBarContentHeight = 64.dp
    val AppBarIdleShowDelayMillis = 300.milliseconds
}
