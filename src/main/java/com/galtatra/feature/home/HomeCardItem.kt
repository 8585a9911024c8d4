package com.galtatra.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * One card of a home section, drawn by homeSectionItemContent. The card is locked unless it is free
 * or the user has purchased; a locked card still reports its click.
 */
@Composable
internal fun LazyItemScope.HomeCardItem(
    model: HomeContract.HomeCardUiModel,
    hasPurchase: Boolean,
    onCardClick: (HomeContract.HomeCardUiModel) -> Unit,
) = homeSectionItemContent(listOf(model), hasPurchase, onCardClick)(this, 0)
