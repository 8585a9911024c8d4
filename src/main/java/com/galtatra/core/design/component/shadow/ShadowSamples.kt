/*
 * Holds two composable sample lambdas that each draw a 100 dp black circle with a shadow modifier,
 * one using outerShadow and one using innerShadow. Both pass the same positional arguments:
 * colour, dp values, CircleShape and a 10 dp by 10 dp offset.
 */
package com.galtatra.core.design.component.shadow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

object ShadowSamples {
    /**
     * The shadow modifier comes before clip and background in the chain, so the circular clip
     * bounds only the black fill and not what the shadow modifier draws. Moving clip earlier would
     * cut the shadow to the 100 dp circle.
     */
    val outerShadowSample: @Composable (() -> Unit) =
        {
            Box(
                modifier =
                    Modifier
                        .size(100.dp)
                        .outerShadow(
                            Color(0xFFBB8E00),
                            32.dp,
                            CircleShape,
                            DpOffset(
                                x = 10.dp,
                                y = 10.dp,
                            ),
                            10.dp,
                            0.75f,
                        ).clip(CircleShape)
                        .background(Color.Black),
            )
        }

    /**
     * Only the modifier differs from outerShadowSample, so both argument lists must change
     * together for the two samples to keep matching settings.
     */
    val innerShadowSample: @Composable (() -> Unit) =
        {
            Box(
                modifier =
                    Modifier
                        .size(100.dp)
                        .innerShadow(
                            Color(0xFFBB8E00),
                            32.dp,
                            CircleShape,
                            DpOffset(
                                x = 10.dp,
                                y = 10.dp,
                            ),
                            10.dp,
                            0.75f,
                        ).clip(CircleShape)
                        .background(Color.Black),
            )
        }
}
