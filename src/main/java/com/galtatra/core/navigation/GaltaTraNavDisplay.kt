/*
 * Hosts a Navigation 3 back stack that starts at HomeRoute and renders it through NavDisplay. One
 * back handler serves both system back and the home entry's back button, and the other callbacks
 * pass straight through to the home entry.
 */
package com.galtatra.core.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.galtatra.domain.model.GameType
import com.galtatra.feature.home.navigation.homeEntry
import com.galtatra.feature.home.navigation.HomeRoute

/**
 * Root navigation host starting at [HomeRoute]. Back pops the stack, or calls
 * [onExit] when only the root entry remains.
 */
@Composable
fun GaltaTraNavDisplay(
    onExit: () -> Unit,
    onLanguageClick: () -> Unit,
    onStartTrialClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onCardClick: (GameType, set: String?, link: String?, assetCode: String, free: Boolean, closeVisible: Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The stack is saveable, so it is restored after a configuration change.
    val backStack = rememberNavBackStack(HomeRoute)
    // Keyed on backStack and onExit so the lambda is rebuilt when the exit callback changes.
    val onBack: () -> Unit = remember(backStack, onExit) {
        {
            // With only HomeRoute left (size 1), back exits instead of emptying the stack.
            if (backStack.size > 1) backStack.removeLastOrNull()
            else onExit()
        }
    }
    // The decorators give each entry its own saved state and ViewModel store, scoped to the time
    // it spends on the stack.
    NavDisplay(
        backStack = backStack,
        onBack = onBack,
        modifier = modifier,
        entryDecorators = listOf(
            rememberSaveableStateHolderNavEntryDecorator(),
            rememberViewModelStoreNavEntryDecorator(),
        ),
        entryProvider = entryProvider {
            homeEntry(
                onBackClick = onBack,
                onLanguageClick = onLanguageClick,
                onStartTrialClick = onStartTrialClick,
                onSettingsClick = onSettingsClick,
                onCardClick = onCardClick,
            )
        },
    )
}
