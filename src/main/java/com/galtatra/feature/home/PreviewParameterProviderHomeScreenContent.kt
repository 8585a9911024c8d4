/*
 * Supplies Compose previews with sample home screen states: two Success states sharing one
 * generated section list, then Loading, so a preview using this provider renders once per value.
 */
package com.galtatra.feature.home

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.galtatra.domain.model.CardType
import com.galtatra.domain.model.GameType
import com.galtatra.ui.languagechooser.Language

class PreviewParameterProviderHomeScreenContent :
    PreviewParameterProvider<HomeContract.UiState> {

    /**
     * Five sections: section 0 holds a single HEADER card, and each other section holds five
     * cards.
     */
    private val sections = List(5) { sectionIndex ->
        HomeContract.HomeSectionUiModel(
            title = "Section $sectionIndex",
            cards = List(if (sectionIndex == 0) 1 else 5) { cardIndex ->
                HomeContract.HomeCardUiModel(
                    title = "Card $cardIndex",
                    cardType = if (sectionIndex == 0) {
                        CardType.HEADER
                    } else {
                        // The type cycles on the card index modulo 3, so indices 0 to 4 give
                        // REGULAR, SQUARED, STACKED, REGULAR, SQUARED.
                        when (cardIndex % 3) {
                            0 -> CardType.REGULAR
                            1 -> CardType.SQUARED
                            else -> CardType.STACKED
                        }
                    },
                    gameType = GameType.LearnToSpell,
                    imageUrl = "",
                    closeVisible = false,
                    free = true,
                    assetCode = "en_US"
                )
            }
        )
    }
    /**
     * Both Success entries leave header null, so those previews render only the sections, and the
     * last entry previews Loading.
     */
    override val values: Sequence<HomeContract.UiState> = sequenceOf(
        HomeContract.UiState.Success(
            learningLanguage = Language.LANGUAGE_ENGLISH,
            menuLanguage = Language.LANGUAGE_ENGLISH,
            header = null,
            sections = sections,
            hasPurchase = false
        ),
        HomeContract.UiState.Success(
            learningLanguage = Language.LANGUAGE_ENGLISH,
            menuLanguage = Language.LANGUAGE_ENGLISH,
            header = null,
            sections = sections,
            hasPurchase = false
        ),
        HomeContract.UiState.Loading
    )
}
