package com.galtatra.feature.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galtatra.core.design.component.card.LessonCard
import com.galtatra.core.design.component.card.LessonCardData
import com.galtatra.core.design.component.card.LessonCardDefaults
import com.galtatra.core.design.component.card.LessonCollectionCard
import com.galtatra.core.design.component.card.rectangle
import com.galtatra.core.design.component.card.squared
import com.galtatra.domain.model.CardType

/**
 * One card of a home section. The card is locked unless it is free or the user has purchased;
 * a locked card still reports its click.
 */
@Composable
internal fun HomeCardItem(
    model: HomeContract.HomeCardUiModel,
    hasPurchase: Boolean,
    onCardClick: (HomeContract.HomeCardUiModel) -> Unit,
) {
    val data = LessonCardData(model.title, model.imageUrl, !model.free && !hasPurchase)
    val onClick = remember(onCardClick, model) { { onCardClick(model) } }
    when (model.cardType) {
        // Stacked cards are drawn as a collection with the squared style.
        CardType.STACKED -> LessonCollectionCard(data, LessonCardDefaults.squared(), onClick)
        CardType.REGULAR -> LessonCard(card = data, style = LessonCardDefaults.rectangle(), onClick = onClick)
        else -> LessonCard(card = data, style = LessonCardDefaults.squared(), onClick = onClick)
    }
}
