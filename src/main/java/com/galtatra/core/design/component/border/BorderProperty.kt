/*
 * Default dash length and starting phase used by BorderProperties.Dashed.
 */
package com.galtatra.core.design.component.border

import androidx.compose.ui.unit.dp

internal val DefaultDash = 6.dp
internal val DefaultPhase = 0.dp
