/*
 * Defines the home screen's contract: a StateFlow of UiState that is either Loading or Success,
 * where Success carries both languages, an optional header, titled sections of cards and a
 * purchase flag. Header and card models share the same display fields (game type, image, optional
 * set and link, asset code, free flag, close visibility).
 */
package com.galtatra.feature.home

import com.galtatra.domain.model.CardType
import com.galtatra.domain.model.GameType
import com.galtatra.ui.languagechooser.Language
import kotlinx.coroutines.flow.StateFlow

interface HomeContract {
    data class HomeHeaderUiModel(
        val gameType: GameType,
        val imageUrl: String,
        val set: String?,
        val link: String?,
        val assetCode: String,
        val free: Boolean,
        val closeVisible: Boolean
    )

    data class HomeSectionUiModel(
        val title: String,
        val cards: List<HomeCardUiModel>
    )

    /**
     * Unlike the header, a card adds a title and a cardType, and its link and set default to null.
     */
    data class HomeCardUiModel(
        val title: String,
        val cardType: CardType,
        val gameType: GameType,
        val imageUrl: String,
        val link: String? = null,
        val set: String? = null,
        val free: Boolean,
        val assetCode: String,
        val closeVisible: Boolean,
    )

    /**
     * Being a StateFlow, it always holds a current value, so a new collector immediately receives
     * either Loading or the latest Success.
     */
    val uiState: StateFlow<UiState>

    sealed interface UiState {
        data object Loading : UiState
        /**
         * The header is nullable, so a Success can carry sections without one.
         */
        data class Success(
            val learningLanguage: Language,
            val menuLanguage: Language,
            val header: HomeHeaderUiModel?,
            val sections: List<HomeSectionUiModel>,
            val hasPurchase: Boolean,
        ) : UiState
    }
}
