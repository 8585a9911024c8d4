package com.galtatra.feature.home

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.galtatra.AppTest
import com.galtatra.GaltaTraApplication
import com.galtatra.domain.model.CardType
import com.galtatra.domain.model.GameType
import com.galtatra.feature.home.HomeContract.HomeCardUiModel
import com.galtatra.feature.home.HomeContract.HomeHeaderUiModel
import com.galtatra.feature.home.HomeContract.HomeSectionUiModel
import com.galtatra.feature.home.HomeContract.UiState
import com.galtatra.ui.subscription.TeacherManager
import com.galtatra.utils.DynamicCardUtil
import com.galtatra.utils.LSPreferences
import com.galtatra.utils.LSUserHandlerUtil
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.launchIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * HomeViewModel on cards saved the way the backend sync saves them: what it maps and drops, and its
 * refresh when a purchase state is announced.
 */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest : AppTest() {

    private val store = ViewModelStore()

    @After
    fun clearViewModels() = store.clear()

    @Test
    fun mapsTheHeaderAndDropsCardsAndSectionsThatCannotShow() {
        save(
            """{"cardType":"headerCard","gameType":"learn-to-write","set":"set3","img":"","isCardFree":true}""",
            """[{"cardGroupTitle":"Letters","cards":[
                ${card("headerCard", "learn-to-write", "Header", "https://media.app.example/h.png")},
                {"language":"en-US","cardType":"stackedCard","gameType":"learn-to-write","subtitle":"ABC","set":"set1","img":"https://media.app.example/a.png"},
                ${card("regularCard", "learn-to-write", null, "https://media.app.example/b.png")},
                ${card("regularCard", "chess", "Chess", "https://media.app.example/c.png")},
                ${card("regularCard", "web", "Memory", "")}]},
              {"cardGroupTitle":"Empty","cards":[${card("squaredCard", "web", "Puzzle", null)}]}]"""
        )
        val state = success(viewModel())
        // The header takes an empty image and, without a language, the learning language's.
        assertEquals(HomeHeaderUiModel(GameType.LearnToWrite, "", "set3", null, "en-US", true, false), state.header)
        // Dropped: the header card, a card without title, game type or image, and the section
        // left empty; a card without title takes its subtitle.
        val abc = HomeCardUiModel("ABC", CardType.STACKED, GameType.LearnToWrite, "https://media.app.example/a.png", null, "set1", false, "en-US", false)
        assertEquals(listOf(HomeSectionUiModel("Letters", listOf(abc))), state.sections)
        assertFalse(state.hasPurchase)
    }

    @Test
    fun refreshesWhenAPurchaseStateIsAnnounced() {
        save(null, """[{"cardGroupTitle":"Letters","cards":[${card("regularCard", "learn-to-write", "Shapes", "https://media.app.example/s.png")}]}]""")
        val viewModel = viewModel()
        assertFalse(success(viewModel).hasPurchase)
        save(null, """[{"cardGroupTitle":"Games","cards":[${card("regularCard", "web", "Memory", "https://media.app.example/m.png")}]}]""")

        LSUserHandlerUtil.saveCurrentInappState(true)
        val after = success(viewModel)
        assertTrue(after.hasPurchase)
        assertEquals(listOf("Games"), after.sections.map { it.title })
    }

    private fun viewModel(): HomeViewModel = ViewModelProvider.create(store, viewModelFactory {
        initializer { HomeViewModel(GaltaTraApplication.localeManager, GaltaTraApplication.getInappHelper()) }
    })[HomeViewModel::class]

    private fun success(viewModel: HomeViewModel): UiState.Success {
        viewModel.uiState.launchIn(viewModel.viewModelScope)
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel.uiState.value as UiState.Success
    }

    companion object {
        fun card(type: String, game: String, title: String?, img: String?) =
            """{"language":"en-US","cardType":"$type","gameType":"$game"""" +
                (title?.let { ""","title":"$it"""" } ?: "") + (img?.let { ""","img":"$it"""" } ?: "") + "}"

        /** Saves a header card and card collections the way the backend sync does, once it is over. */
        fun save(header: String?, cards: String) {
            awaitBackendSync()
            DynamicCardUtil.saveHeaderCard(header?.let { JsonParser.parseString(it).asJsonObject })
            DynamicCardUtil.saveDynamicCards(JsonParser.parseString(cards).asJsonArray)
        }

        /**
         * Every test's new app syncs with the backend at once and saves its reply in the background
         * (upgrade text first, cards last); this waits until it is over, so that it overwrites no
         * cards a test saves.
         */
        fun awaitBackendSync() = waitFor("the backend sync", 20_000) {
            LSPreferences.upgradeButtonText != null && Thread.getAllStackTraces().values.none { trace ->
                trace.any { it.className.startsWith(TeacherManager::class.java.name) }
            }
        }
    }
}
