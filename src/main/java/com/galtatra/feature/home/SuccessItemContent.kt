/*
 * Builds the per-index item lambda for the success-state home list. Each section is drawn as a
 * full-width HomeSection, passed the state's purchase flag and the card click callback.
 */
package com.galtatra.feature.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galtatra.core.design.util.thenIf

/**
 * With a header, index 0 also gets the 38dp top padding. Without a header, index 0 gets none and
 * index 1 onward still get it.
 */
internal fun successItemContent(
    items: List<HomeContract.HomeSectionUiModel>,
    uiState: HomeContract.UiState.Success,
    horizontalPadding: Dp,
    onCardClick: (HomeContract.HomeCardUiModel) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val section = items[index]
    val hasPurchase = uiState.hasPurchase
    // Every section except a first one without header gets a top gap.
    val modifier = Modifier.fillMaxWidth()
        .thenIf(Modifier.padding(top = 38.dp), uiState.header != null || index != 0)
    HomeSection(section, horizontalPadding, hasPurchase, onCardClick, modifier)
}
