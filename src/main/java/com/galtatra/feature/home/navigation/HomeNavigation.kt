/*
 * Adds the navigation entry for the HomeRoute key to an entry provider. The entry's content hands
 * the caller's five callbacks to HomeRoute unchanged, so the navigation graph decides what each
 * click does, including the card click with its six arguments.
 */
package com.galtatra.feature.home.navigation

import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavKey
import com.galtatra.domain.model.GameType
import com.galtatra.feature.home.HomeRoute

fun EntryProviderScope<NavKey>.homeEntry(
    onBackClick: () -> Unit,
    onLanguageClick: () -> Unit,
    onStartTrialClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onCardClick: (
        gameType: GameType,
        set: String?,
        link: String?,
        assetCode: String,
        free: Boolean,
        closeVisible: Boolean
    ) -> Unit,
) {
    entry<HomeRoute> {
        HomeRoute(
            onBackClick = onBackClick,
            onLanguageClick = onLanguageClick,
            onStartTrialClick = onStartTrialClick,
            onSettingsClick = onSettingsClick,
            onCardClick = onCardClick
        )
    }
}
