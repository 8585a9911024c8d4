/*
 * Holds fixed sizes, colours and text styling for a green button, grouped as background, text and
 * drop shadow values.
 */
package com.galtatra.core.design.component.button

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ButtonDefaults {

    /** Normal background and shadow */
    val size = 38.dp
    val shape = RoundedCornerShape(10.dp)
    /**
     * Start and end colours of the button background, going from a lighter green to a darker
     * green.
     */
    val backgroundStartColor = Color(0xFF8DDA5F)
    val backgroundEndColor = Color(0xFF39A237)
    val shadowColor = Color(0xFF296338)

    /** Text configuration */
    val iconSize = 20.dp
    val iconColor = Color.White
    val textColor = Color.White
    /**
     * Alpha 0xB2 is 178/255, about 70% opacity of shadowColor's green.
     */
    val textShadowColor = Color(0xB2296338)
    /**
     * Moves the text shadow 2 dp down with no sideways shift.
     */
    val textShadowOffset = DpOffset(0.dp, 2.dp)
    val textShadowRadius = 3.dp
    val textSize = 12.sp
    val weight = FontWeight.Bold

    /** backgroundDropShadow config */
    val backgroundDropShadow = Color(0x4D000000)
    val shadowBlur = 6.dp
    val shadowOffset = DpOffset(0.dp, 4.dp)
    val dropShadowOffset = DpOffset(0.dp, 2.dp)
    val shadowSpace = 4.dp
}
