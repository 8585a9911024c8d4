/*
 * Hosts the Compose navigation display and turns its callbacks into activity actions: exiting, the
 * language chooser, the subscription screen, settings and opening cards. A fresh launch may hand
 * off at once to the legacy frame activity and finish; otherwise onCreate schedules a delayed
 * onboarding check, refreshes the push token, handles a student-registration extra and may show
 * the app-review window. Each resume reloads purchases and stores the full-version state. Opening
 * a card is allowed only if the card is free or the full version is owned, and web-based games
 * also need a network connection.
 */
package com.galtatra.feature.base

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier

import com.google.firebase.messaging.FirebaseMessaging
import com.galtatra.GaltaTraActivity
import com.galtatra.GaltaTraApplication
import com.galtatra.GaltaTraVideoActivity
import com.galtatra.GaltatraFrameActivity
import com.galtatra.R
import com.galtatra.core.design.GaltaTraTheme
import com.galtatra.core.navigation.GaltaTraNavDisplay
import com.galtatra.domain.model.GameType
import com.galtatra.ui.BaseActivity
import com.galtatra.ui.ThirdPartyGameActivity
import com.galtatra.utils.AlertUtil
import com.galtatra.utils.LSUserHandlerUtil
import com.galtatra.utils.Logger
import com.galtatra.utils.NetworkUtil
import com.galtatra.utils.OnboardingUtil
import com.galtatra.utils.PermissionManager

/**
 * Compose-based main frame activity.
 *
 * Hosts the GaltaTra navigation display and forwards its actions (closing, language
 * chooser, subscription, settings, opening cards) to the activity.
 */
class GaltaTraComposeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Disable the framework's title bar before installing Compose content. This has to
        // happen before super.onCreate inflates anything. Must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        setContent {
            GaltaTraTheme(darkTheme = false) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    GaltaTraNavDisplay(
                        onExit = ::finish,
                        onLanguageClick = ::showLanguageChooser,
                        onStartTrialClick = ::showSubscriptionDialog,
                        onSettingsClick = ::showSettings,
                        onCardClick = ::openCard,
                    )
                }
            }
        }

        // If the legacy onboarding launched, this activity is already finishing, so the return
        // skips onboarding scheduling, token refresh, registration handling and the review prompt.
        if (handleLegacyOnboarding(savedInstanceState)) return
        scheduleOnboardingIfNeeded(savedInstanceState)
        updateFirebaseToken()
        handleStudentRegistration()

        showAppReviewWindowOnStartIfNeeded(intent)
    }

    /**
     * Wrap the base context with the per-app locale override so that resources read inside
     * this activity use the locale picked by the user.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(GaltaTraApplication.localeManager.setLocale(base))
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the saved in-app state is rewritten from freshly loaded
        // purchases each time the activity comes back to the foreground.
        refreshUserPurchases()
    }

    override fun isInGame(): Boolean = false

    private fun updateFirebaseToken() {
        // The token arrives asynchronously; on failure it is only logged and the stored device
        // token is left unchanged.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Logger.error("GaltaTra", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            LSUserHandlerUtil.setDeviceToken(task.result)
        }
    }

    private fun refreshUserPurchases() {
        val inapp = GaltaTraApplication.inappHelper
        inapp.loadPurchasedItems {
            LSUserHandlerUtil.saveCurrentInappState(inapp.isFullversion)
        }
    }

    /**
     * Returns true if the legacy onboarding flow was launched (caller should return early).
     */
    private fun handleLegacyOnboarding(savedInstanceState: Bundle?): Boolean {
        // Only a fresh launch redirects; a recreated activity with a saved state keeps the Compose
        // frame.
        if (savedInstanceState != null) return false
        if (!OnboardingUtil.shouldShowLegacy(this)) return false
        val intent = Intent(this, GaltatraFrameActivity::class.java).apply {
            // Copies all extras of the launching intent so the legacy frame receives the same
            // launch data.
            putExtras(getIntent())
        }
        startActivity(intent)
        finish()
        return true
    }

    private fun scheduleOnboardingIfNeeded(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) return
        // The check runs 500 ms later on the main looper, and the callback is not cancelled when
        // the activity goes away, hence the finishing/destroyed guard inside it.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                if (isFinishing || isDestroyed) return@postDelayed
                // Subscription onboarding takes priority; the first-start flag is cleared only on
                // launches where that onboarding is not shown.
                if (OnboardingUtil.shouldShowSubscriptionOnboarding(this)) {
                    showOnboarding(this)
                } else if (LSUserHandlerUtil.isFirstStart()) {
                    LSUserHandlerUtil.setFirstStartFalse()
                }
            },
            500L,
        )
    }

    private fun handleStudentRegistration() {
        val registerStudentUrl = intent.getStringExtra(GaltaTraVideoActivity.STUDENT_REGISTER_URL_KEY) ?: return
        // The activity keeps its intent across recreation, so removing the extra stops the
        // subscription screen from reopening after, for example, a rotation.
        intent.removeExtra(GaltaTraVideoActivity.STUDENT_REGISTER_URL_KEY)
        showSubscription(this, registerStudentUrl, true)
    }

    private fun showLanguageChooser() {
        // Below Android 11 the storage permission is requested before opening the chooser.
        if (
            !PermissionManager.checkExternalStoragePermission(this) &&
            Build.VERSION.SDK_INT < Build.VERSION_CODES.R
        ) {
            // After requesting the permission the chooser is not opened here; the user has to tap
            // the language button again.
            PermissionManager.requestExternalStoragePermission(this)
            return
        }
        showLanguageChooserDialog(true)
    }

    private fun showSubscriptionDialog() {
        showSubscription(this, null, true)
    }

    private fun openCard(
        gameType: GameType,
        setId: String?,
        link: String?,
        assetCode: String,
        free: Boolean,
        showBackButtonOnSubscription: Boolean,
    ) {
        val isOwner = GaltaTraApplication.inappHelper.isFullversion
        // For example, free = false with no full version gives canPlay = false and shows the
        // subscription screen, while free = true opens the card whatever the purchase state.
        val canPlay = free || isOwner

        if (!canPlay) {
            showSubscription(this, null, true)
            return
        }

        when (gameType) {
            // Learn-to-write needs a set id; with a null setId the tap does nothing.
            GameType.LearnToWrite -> if (setId != null) {
                openLearnToWrite(assetCode, setId)
            }
            GameType.LearnToSpell -> {
                // Learn-to-spell ignores setId and opens its link as a third-party game, the same
                // as the Web case; a null link does nothing.
                openLearnToSpell(setId, link, showBackButtonOnSubscription)
            }
            GameType.Web -> if (link != null) {
                openThirdPartyGame(link, showBackButtonOnSubscription)
            }
        }
    }

    private fun openLearnToWrite(assetCode: String, setId: String) {
        val intent = GaltaTraActivity.showActivity(this, assetCode, setId)
        startActivity(intent)
    }

    private fun openLearnToSpell(
        setId: String?,
        link: String?,
        showBackButtonOnSubscription: Boolean,
    ) {
        if (link != null) {
            openThirdPartyGame(link, showBackButtonOnSubscription)
        }
    }

    private fun openThirdPartyGame(link: String, showBackButtonOnSubscription: Boolean) {
        // Without a network the game is not started, and an error with the no-internet title and
        // an empty message is shown instead.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            AlertUtil.showError(getString(R.string.nointernet_title), "", this)
            return
        }
        startActivity(
            ThirdPartyGameActivity.showActivity(
                this,
                link,
                showBackButtonOnSubscription,
            ),
        )
    }
}
