package com.galtatra.core.design.component.button

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ButtonDefaults {

    /** Normal background and shadow */
    val Size = 38.dp
    val Shape = RoundedCornerShape(10.dp)
    val BackgroundStartColor = Color(0xFF8DDA5F)
    val BackgroundEndColor = Color(0xFF39A237)
    val ShadowColor = Color(0xFF296338)

    /** Text configuration */
    val IconSize = 20.dp
    val IconColor = Color.White
    val TextColor = Color.White
    /**
     * Alpha 0xB2 is 178/255, about 70% opacity of ShadowColor's green.
     */
    val TextShadowColor = Color(0xB2296338)
    /**
     * A positive y moves the shadow 2dp downward.
     */
    val TextShadowOffset = DpOffset(0.dp, 2.dp)
    val TextShadowRadius = 3.dp
    val TextSize = 12.sp
    val Weight = FontWeight.Bold

    /** backgroundDropShadow config */
    val BackgroundDropShadow = Color(0x4D000000)
    val ShadowBlur = 6.dp
    val ShadowOffset = DpOffset(0.dp, 4.dp)
    val DropShadowOffset = DpOffset(0.dp, 2.dp)
    val ShadowSpace = 4.dp
}
