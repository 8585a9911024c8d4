/*
 * Builds the home screen from view-model state and turns header and card clicks into navigation
 * callbacks. HomeRoute flattens both click models into one six-value callback, while HomeScreen
 * reads uiState and passes it, with the callbacks, to HomeScreenContent.
 */
package com.galtatra.feature.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.galtatra.domain.model.GameType
import org.koin.compose.viewmodel.koinViewModel

/**
 * Header and card clicks both reach the same onCardClick with the same six fields, so the receiver
 * cannot tell which was tapped; every callback except onBackClick defaults to doing nothing.
 */
@Composable
fun HomeRoute(
    onBackClick: () -> Unit,
    onLanguageClick: () -> Unit = {},
    onStartTrialClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onCardClick: (GameType, set: String?, link: String?, assetCode: String, free: Boolean, closeVisible: Boolean) -> Unit = { _, _, _, _, _, _ -> },
) {
    HomeScreen(
        onBackClick = onBackClick,
        modifier = Modifier.fillMaxSize(),
        onLanguageClick = onLanguageClick,
        onStartTrialClick = onStartTrialClick,
        onSettingsClick = onSettingsClick,
        onHeaderClick = { header ->
            onCardClick(header.gameType, header.set, header.link, header.assetCode, header.free, header.closeVisible)
        },
        onCardClick = { card ->
            onCardClick(card.gameType, card.set, card.link, card.assetCode, card.free, card.closeVisible)
        }
    )
}

/**
 * Because viewModel is typed as HomeContract, a caller can pass any implementation in place of the
 * Koin-resolved HomeViewModel.
 */
@Composable
fun HomeScreen(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLanguageClick: () -> Unit = {},
    onStartTrialClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onHeaderClick: (HomeContract.HomeHeaderUiModel) -> Unit = {},
    onCardClick: (HomeContract.HomeCardUiModel) -> Unit = {},
    viewModel: HomeContract = koinViewModel<HomeViewModel>(),
) {
    // Collection pauses while the lifecycle is below STARTED, so uiState keeps its last value
    // while off screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    HomeScreenContent(
        uiState = uiState,
        onBackClick = onBackClick,
        modifier = modifier,
        onLanguageClick = onLanguageClick,
        onStartTrialClick = onStartTrialClick,
        onSettingsClick = onSettingsClick,
        onHeaderClick = onHeaderClick,
        onCardClick = onCardClick,
    )
}
