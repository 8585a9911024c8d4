/*
 * Wraps composable content in a Material 3 theme. Its colours come from Android color resources
 * and its typography is GaltaTraTypography, so screens inside it read these values through
 * MaterialTheme.
 */
package com.galtatra.core.design

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.galtatra.R

@Composable
fun GaltaTraTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // colorResource resolves each colour from the current resources during composition, so
    // resource qualifiers for the active configuration apply.
    val colorPrimary = colorResource(id = R.color.colorPrimary)
    val textColor = colorResource(id = R.color.textColor)
    val accentColor = colorResource(id = R.color.colorAccent)
    val errorColor = colorResource(id = R.color.errorColor)
    // Only the roles passed here are set; every other role keeps the lightColorScheme default.
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = colorPrimary,
            onPrimary = textColor,
            secondary = accentColor,
            surface = colorResource(id = R.color.frame_tile_textview_bg),
            onSurface = colorResource(id = R.color.brown_textcolor),
            error = errorColor
        ),
        typography = GaltaTraTypography,
        content = content
    )
}
