/*
 * Serializable navigation key for the home screen, carrying a screen-name constant.
 */
package com.galtatra.feature.home.navigation

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object HomeRoute : NavKey {
    const val SCREEN_NAME = "home"
}
