/*
 * Describes how a border is stroked. Each variant carries a width and colour, and getPathEffect
 * turns it into the PathEffect used for drawing. A solid border returns null, so no effect is
 * applied.
 */
package com.galtatra.core.design.component.border

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

sealed interface BorderProperties {
    val width: Dp
    val color: Color

    fun getPathEffect(density: Density): PathEffect?

    data class Solid(
        override val width: Dp,
        override val color: Color = Color.White
    ) : BorderProperties {
        override fun getPathEffect(density: Density): PathEffect? = null
    }

    data class Dashed(
        override val width: Dp,
        override val color: Color = Color.White,
        val dash: Dp = DefaultDash,
        val gap: Dp = dash,
        val phase: Dp = DefaultPhase,
    ) : BorderProperties {
        /**
         * Dp values become pixels at the given density. For example, a default Dashed at density 2
         * (6.dp dash, gap equal to dash) gives intervals [12, 12] and phase 0.
         */
        override fun getPathEffect(density: Density): PathEffect = with(density) {
            PathEffect.dashPathEffect(
                intervals = floatArrayOf(dash.toPx(), gap.toPx()),
                phase = phase.toPx()
            )
        }
    }
}
