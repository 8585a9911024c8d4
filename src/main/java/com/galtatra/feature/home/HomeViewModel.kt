/*
 * Builds the home screen's UI state from locale settings, dynamic card data and the purchase flag.
 * A private ScreenState is seeded at construction from the locale manager, the card utility and
 * the in-app manager, and a purchase listener registered in init and removed in onCleared rebuilds
 * it. The public uiState maps each ScreenState into a Success model, turning raw cards into header
 * and section models and dropping cards that lack required fields; before anything collects it, it
 * holds Loading.
 */
package com.galtatra.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galtatra.domain.model.CardType
import com.galtatra.domain.model.DynamicCard
import com.galtatra.domain.model.DynamicCardCollection
import com.galtatra.inapp.InappManager
import com.galtatra.ui.languagechooser.Language
import com.galtatra.utils.DynamicCardUtil
import com.galtatra.utils.LSUserHandlerUtil
import com.galtatra.utils.LocaleManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class HomeViewModel(
    private val localeManager: LocaleManager,
    inAppManager: InappManager
) : ViewModel(), HomeContract {

    data class ScreenState(
        val learningLanguage: Language,
        val menuLanguage: Language,
        val headerCard: DynamicCard? = null,
        val dynamicCardCollections: List<DynamicCardCollection> = emptyList(),
        val hasPurchase: Boolean = false,
        val purchaseFailureError: String? = null
    )

    /**
     * Holds raw domain data; learningLanguage and menuLanguage are read once here, and although
     * the listener refetches cards with the locale manager's current learning language, it does
     * not copy that language into this state.
     */
    private val screenState = MutableStateFlow(
        ScreenState(
            learningLanguage = localeManager.learningLanguage,
            menuLanguage = localeManager.menuLanguage,
            headerCard = DynamicCardUtil.getHeaderCard(),
            dynamicCardCollections = DynamicCardUtil.getDynamicCardsCollection(
                localeManager.learningLanguage.assetCode
            ),
            hasPurchase = inAppManager.isFullversion()
        )
    )

    // Reloads the cards whenever the purchase state changes
    private val purchaseStateListener = object : LSUserHandlerUtil.PurchaseStateListener {
        override fun onPurchaseStateChanged(isPurchased: Boolean) {
            // update applies the copy against the latest state value, so fields the listener does
            // not touch, such as the two languages, keep what they held.
            screenState.update {
                it.copy(
                    headerCard = DynamicCardUtil.getHeaderCard(),
                    dynamicCardCollections = DynamicCardUtil.getDynamicCardsCollection(
                        localeManager.learningLanguage.assetCode
                    ),
                    hasPurchase = isPurchased
                )
            }
        }
    }

    init {
        LSUserHandlerUtil.registerPurchaseStateListener(purchaseStateListener)
    }

    /**
     * With WhileSubscribed the mapping runs only while something collects, and Loading is the
     * value seen before the first ScreenState is mapped; after that every emission is a Success
     * built from the current ScreenState.
     */
    override val uiState: StateFlow<HomeContract.UiState> = screenState.map {
        HomeContract.UiState.Success(
            learningLanguage = it.learningLanguage,
            menuLanguage = it.menuLanguage,
            header = mapToHeaderModel(it.headerCard),
            sections = mapToSectionModel(it.dynamicCardCollections),
            hasPurchase = it.hasPurchase
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        HomeContract.UiState.Loading
    )

    override fun onCleared() {
        super.onCleared()
        // Unregistering here stops the util from holding the listener, which captures this view
        // model, after the screen is gone.
        LSUserHandlerUtil.unregisterPurchaseStateListener(purchaseStateListener)
    }

    /**
     * Drops HEADER cards and cards that fail mapping, then drops sections left empty; for example,
     * a collection with a HEADER card, a card with no image and one complete card becomes a
     * section with one card, while a collection with only the first two is omitted.
     */
    private fun mapToSectionModel(dynamicCardCollections: List<DynamicCardCollection>) =
        dynamicCardCollections.mapNotNull { dynamicCardCollection ->
            dynamicCardCollection
                .cards
                .filterNot { it.cardType == CardType.HEADER }
                .mapNotNull {
                    mapToCardModel(it)
                }.let { cardModels ->
                    cardModels.ifEmpty { null }
                        ?.let {
                            HomeContract.HomeSectionUiModel(
                                title = dynamicCardCollection.cardGroupTitle,
                                cards = it
                            )
                        }
                }
        }


    /**
     * Each return null inside the arguments exits the whole function, so a card with neither title
     * nor subtitle, no cardType, no gameType or a null or empty img yields null and the caller
     * skips it; title falls back to subtitle.
     */
    private fun mapToCardModel(card: DynamicCard): HomeContract.HomeCardUiModel? = HomeContract.HomeCardUiModel(
        title = card.title ?: card.subtitle ?: return null,
        cardType = card.cardType ?: return null,
        gameType = card.gameType ?: return null,
        imageUrl = card.img?.takeIf { it.isNotEmpty() } ?: return null,
        link = card.link,
        set = card.set,
        free = card.cardFree,
        assetCode = card.language ?: localeManager.learningLanguage.assetCode,
        closeVisible = card.closeVisible
    )

    /**
     * A null card, or one without gameType or img, gives no header; here img only has to be
     * non-null, and assetCode falls back to the current learning language.
     */
    private fun mapToHeaderModel(card: DynamicCard?): HomeContract.HomeHeaderUiModel? = card?.let {
        HomeContract.HomeHeaderUiModel(
            gameType = it.gameType ?: return null,
            imageUrl = it.img ?: return null,
            set = it.set,
            link = it.link,
            assetCode = it.language ?: localeManager.learningLanguage.assetCode,
            free = it.cardFree,
            closeVisible = it.closeVisible
        )
    }
}
