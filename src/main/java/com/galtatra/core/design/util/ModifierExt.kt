package com.galtatra.core.design.util

import androidx.compose.ui.Modifier

/** Applies [other] only when [condition] is true. */
fun Modifier.thenIf(other: Modifier, condition: Boolean): Modifier = if (condition) then(other) else this
