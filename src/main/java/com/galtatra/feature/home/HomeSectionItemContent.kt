/*
 * Builds the per-index item lambda for a lazy row of home cards. The card at the index chooses its
 * composable by type: STACKED cards become a squared LessonCollectionCard, while every other type
 * becomes a LessonCard, rectangular for REGULAR and squared otherwise.
 */
package com.galtatra.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galtatra.core.design.component.card.LessonCard
import com.galtatra.core.design.component.card.LessonCardData
import com.galtatra.core.design.component.card.LessonCardDefaults
import com.galtatra.core.design.component.card.LessonCollectionCard
import com.galtatra.core.design.component.card.rectangle
import com.galtatra.core.design.component.card.squared
import com.galtatra.domain.model.CardType

internal fun homeSectionItemContent(
    items: List<HomeContract.HomeCardUiModel>,
    hasPurchase: Boolean,
    onCardClick: (HomeContract.HomeCardUiModel) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val card = items[index]
    when (card.cardType) {
        CardType.STACKED -> {
            // The third argument is true only when the card is neither free nor purchased. For
            // example, free=false and hasPurchase=false gives true, and either flag being true
            // gives false.
            val data = LessonCardData(card.title, card.imageUrl, !(card.free || hasPurchase))
            val style = LessonCardDefaults.squared()
            // Keyed on the callback and the card, so the click lambda keeps its identity across
            // recompositions until either of them changes.
            val onClick = remember(onCardClick, card) { { onCardClick(card) } }
            LessonCollectionCard(data, style, onClick)
        }
        else -> {
            val data = LessonCardData(card.title, card.imageUrl, !card.free && !hasPurchase)
            // Regular cards are rectangular, every other type is squared.
            val style = when (card.cardType) {
                CardType.REGULAR -> LessonCardDefaults.rectangle()
                else -> LessonCardDefaults.squared()
            }
            val onClick = remember(onCardClick, card) { { onCardClick(card) } }
            LessonCard(card = data, style = style, onClick = onClick)
        }
    }
}
