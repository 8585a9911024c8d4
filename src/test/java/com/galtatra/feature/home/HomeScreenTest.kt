package com.galtatra.feature.home

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.galtatra.AppTest
import com.galtatra.GaltaTraActivity
import com.galtatra.R
import com.galtatra.feature.base.GaltaTraComposeActivity
import com.galtatra.feature.home.HomeViewModelTest.Companion.card
import com.galtatra.feature.home.HomeViewModelTest.Companion.save
import com.galtatra.ui.ThirdPartyGameActivity
import com.galtatra.ui.parentalgate.ParentalGateDialog
import com.galtatra.utils.LSUserHandlerUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The Compose home in GaltaTraComposeActivity itself, on cards saved the way the backend sync saves
 * them: the sections it lists and what a tap on a card or the header opens.
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest : AppTest() {

    private val compose = createAndroidComposeRule<GaltaTraComposeActivity>()

    /** Before the activity starts: the cards below are saved, and this is a later start (no onboarding). */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            save(
                """{"language":"en-US","cardType":"headerCard","gameType":"learn-to-write","set":"set3","img":"https://media.app.example/h.png","isCardFree":true}""",
                """[{"cardGroupTitle":"Learn to write","cards":[
                    ${game("regularCard", "learn-to-write", "Shapes", "\"set\":\"set6\",\"isCardFree\":true")},
                    ${game("regularCard", "learn-to-write", "Capitals", "\"set\":\"set1\"")},
                    ${game("squaredCard", "learn-to-write", "Tracing", "\"isCardFree\":true")}]},
                  {"cardGroupTitle":"Play more","cards":[
                    ${game("regularCard", "web", "Memory", "\"link\":\"$MEMORY\",\"isCardFree\":true,\"isCloseVisible\":true")},
                    ${game("squaredCard", "web", "Puzzle", "\"isCardFree\":true")},
                    ${game("stackedCard", "learn-to-spell", "Spelling", "\"link\":\"$SPELLING\",\"isCardFree\":true")}]}]"""
            )
            LSUserHandlerUtil.setFirstStartFalse()
            // Large enough for every card of the lists to be composed.
            RuntimeEnvironment.setQualifiers("w1000dp-h1400dp")
        }
    }).around(compose)

    @Test
    fun listsTheSavedSectionsAndOpensTheGameOfAFreeCard() {
        compose.onNodeWithText("Learn to write").assertIsDisplayed()
        compose.onNodeWithText("Play more").assertIsDisplayed()
        // A stacked card shows as a collection: the card in front of two more.
        compose.onAllNodesWithContentDescription("Spelling").assertCountEquals(3)
        val game = tap("Shapes")!!
        assertEquals(GaltaTraActivity::class.java.name, game.component!!.className)
        assertEquals("set6", game.getStringExtra(GaltaTraActivity.STARTING_SET_KEY))
        assertEquals("en-US", game.getStringExtra(GaltaTraActivity.STARTING_LANGUAGE_KEY))
    }

    @Test
    fun aTapOpensWhatTheGameTypeNeeds() {
        compose.onNode(HEADER).performClick()
        assertEquals("set3", started()!!.getStringExtra(GaltaTraActivity.STARTING_SET_KEY))
        // The web game for Web and LearnToSpell cards, with the card's close button.
        for ((title, link, close) in listOf(Triple("Memory", MEMORY, true), Triple("Spelling", SPELLING, false))) {
            val web = tap(title)!!
            assertEquals(ThirdPartyGameActivity::class.java.name, web.component!!.className)
            assertEquals(link, web.getStringExtra("urlKey"))
            assertEquals(close, web.getBooleanExtra("backKey", !close))
        }
        // Nothing for a LearnToWrite card without a set, or a Web card without a link.
        assertNull(tap("Tracing"))
        assertNull(tap("Puzzle"))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aLockedCardOpensTheUpgradeGateAndOfflineTheWebGameAnError() {
        assertNull(tap("Capitals"))
        assertTrue(ShadowDialog.getLatestDialog() is ParentalGateDialog)

        shadowOf(compose.activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertNull(tap("Memory"))
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(compose.activity.getString(R.string.nointernet_title), shadowOf(error).title)
    }

    private fun tap(title: String): Intent? {
        // On a stacked card the touch reaches the front card, above the others.
        compose.onAllNodesWithContentDescription(title).onFirst().performClick()
        return started()
    }

    private fun started(): Intent? = shadowOf(compose.activity).nextStartedActivity

    private companion object {
        const val MEMORY = "https://www.app-site.example/games/memory/index.html"
        const val SPELLING = "https://www.app-site.example/games/spelling/index.html"

        /** The header card: the one clickable without a text or description. */
        val HEADER = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)

        fun game(type: String, game: String, title: String, more: String) =
            card(type, game, title, "https://media.app.example/$title.png").dropLast(1) + ",$more}"
    }
}
