/*
 * Provides a themed preview scaffold: PreviewContainer draws sample content on a solid background
 * inside GaltaTraTheme and, when controls are supplied, adds a white divider and a control area
 * below it. PreviewContainerSwitch is a labelled switch with no state of its own, so the caller
 * owns the checked value and must update it from onCheckedChange.
 */
package com.galtatra.core.design.component.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import com.galtatra.core.design.GaltaTraTheme

@Composable
fun PreviewContainer(
    modifier: Modifier = Modifier,
    background: Color = Color.Black,
    padding: PaddingValues = PreviewContainerContentPadding,
    controlContent: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // The theme wraps everything so previews render with GaltaTraTheme values.
    GaltaTraTheme {
        // The outer spacedBy places 8 dp between the content column, the divider and the control
        // column.
        Column(
            modifier = modifier
                .background(SolidColor(background))
                .padding(padding),
            verticalArrangement = Arrangement.spacedBy(PreviewContainerContentSpacing)
        ) {
            Column(
                modifier = Modifier.padding(padding),
                verticalArrangement = Arrangement.spacedBy(PreviewContainerContentSpacing)
            ) {
                content()
            }

            // With no controlContent, neither the divider nor the control column is emitted, so
            // only the content column shows.
            if (controlContent != null) {
                HorizontalDivider(color = Color.White)
                Column(
                    modifier = Modifier.padding(PreviewContainerControlContentPadding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    controlContent()
                }
            }
        }
    }
}

@Composable
fun PreviewContainerSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    text: String,
    modifier: Modifier = Modifier
) {
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(PreviewContainerSwitchContentSpacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The switch only reports toggles; it changes visually once the caller passes back a new
        // checked value.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange
        )
        // White text reads well on the default black container background but not on a light one.
        Text(text = text, color = Color.White)
    }
}

/**
 * Controls get 16 dp on every side, the same as the default content padding.
 */
private val PreviewContainerControlContentPadding = 16.dp
private val PreviewContainerContentPadding = PaddingValues(16.dp)
private val PreviewContainerContentSpacing = 8.dp
private val PreviewContainerSwitchContentSpacing = 8.dp
