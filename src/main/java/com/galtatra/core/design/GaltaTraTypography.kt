package com.galtatra.core.design

import androidx.compose.material3.Typography

/**
 * Text styles of [GaltaTraTheme]. The Material 3 defaults are kept; components set their own size,
 * colour and weight where they need them.
 */
val GaltaTraTypography = Typography()
