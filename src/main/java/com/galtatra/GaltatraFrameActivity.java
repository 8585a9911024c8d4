/*
 * Hosts the horizontal card carousel that serves as the main menu. onCreate sizes a centering
 * scroll model, may reset a pt-BR asset version 1 to English, loads dynamic cards into the adapter
 * and routes taps to game sets, third-party games or the subscription dialog. allPixels tracks the
 * list's horizontal offset from scroll callbacks and survives recreation through saved state.
 * calculatePositionAndScroll snaps the nearest item to the center when scrolling stops and after
 * purchases reload on resume. Purchase results arrive through the PurchaseCallback methods, which
 * either restart the screen or refresh the dynamic cards in place, and a static field exposes the
 * live instance.
 */
package com.galtatra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galtatra.domain.model.DynamicCard;
import com.galtatra.inapp.PurchaseCallback;
import com.galtatra.ui.BaseActivity;
import com.galtatra.ui.ThirdPartyGameActivity;
import com.galtatra.ui.cardlist.CardListAdapter;
import com.galtatra.ui.cardlist.CardType;
import com.galtatra.ui.cardlist.CenterZoomLayoutManager;
import com.galtatra.ui.cardlist.OnItemTouchListener;
import com.galtatra.ui.languagechooser.Language;
import com.galtatra.utils.AlertUtil;
import com.galtatra.utils.DynamicCardUtil;
import com.galtatra.utils.FileUtil;
import com.galtatra.utils.LSUserHandlerUtil;
import com.galtatra.utils.LocaleManager;
import com.galtatra.utils.Logger;
import com.galtatra.utils.NetworkUtil;
import com.galtatra.utils.OnboardingUtil;
import com.galtatra.utils.PermissionManager;
import com.galtatra.utils.SettingsUtil;

import java.util.ArrayList;
import java.util.List;

public class GaltatraFrameActivity extends BaseActivity implements PurchaseCallback {
    private static final String TAG = "FrameActivity";

    public static final String DIALOG_ASSET_TAG = "asset-languageChooserDialog";
    public static final String GAME_ACTIVITY_ORIENTATION_KEY = "orientation";

    /**
     * Request code used when a set is launched from a card tap.
     */
    public static final int GAME_ACTIVITY_RESULT = 3125;
    /**
     * Set in onCreate and cleared in onDestroy only by the same instance, so an older instance
     * being destroyed cannot wipe a newer one's reference.
     */
    public static GaltatraFrameActivity activity = null;
    private static final String BUNDLE_LIST_PIXELS = "allPixels";

    private RecyclerView tilesRecycleView;
    /**
     * All in pixels. itemWidth is one card, firstItemWidth is the padding item width resource,
     * padding is the inset that centers a card on screen, and allPixels is the accumulated
     * horizontal scroll offset.
     */
    private float itemWidth, allPixels, firstItemWidth, padding;
    private CardListAdapter cardListAdapter;
    /**
     * Cards for the current learning language; refreshCardsAfterPurchase updates this same list
     * object in place.
     */
    private List<DynamicCard> dynamicCardList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_frame);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        Language menuLang = GaltaTraApplication.localeManager.getMenuLanguage();
        Button trialButton = findViewById(R.id.trial_button);
        String text = LocaleManager.getString(this, menuLang, R.string.gamesetselector_startfreetrial);
        trialButton.setText(text);

        //calculating controll for scroller
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        itemWidth = getResources().getDimension(R.dimen.item_width);

        // Half the space left beside one card. For example, a 1000 px wide screen with 200 px
        // cards gives (1000 − 200) / 2 = 400 px.
        padding = (size.x - itemWidth) / 2;
        firstItemWidth = getResources().getDimension(R.dimen.padding_item_width);
        // The offset starts at zero; onRestoreInstanceState replaces it when the activity is
        // recreated.
        allPixels = 0;

        tilesRecycleView = findViewById(R.id.item_list);
        CenterZoomLayoutManager layoutManager = new CenterZoomLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        tilesRecycleView.setLayoutManager(layoutManager);

        tilesRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Snapping happens only once the list comes to rest, not during a fling or drag.
                synchronized (this) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        calculatePositionAndScroll(recyclerView);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dx is signed, so the running sum is the net offset from the list start, provided
                // every scroll passes through this listener.
                allPixels += dx;
            }
        });
        Language currentLang = GaltaTraApplication.localeManager.getLearningLanguage();
        String assetCode = currentLang.getAssetCode();

        // Must run before loadDynamicCards below, so the cards are loaded for the language that
        // ends up in effect.
        if (shouldShowDefaultLanguage(assetCode)) {
            //Remove language
            FileUtil.deleteLanguage(this, assetCode);
            //Set English as a default language
            GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_ENGLISH);
        }

        dynamicCardList = loadDynamicCards();
        cardListAdapter = new CardListAdapter(this, dynamicCardList);
        tilesRecycleView.setAdapter(cardListAdapter);
        tilesRecycleView.addOnItemTouchListener(
                new OnItemTouchListener(this, new OnItemTouchListener.OnItemClickListenerAdapter() {
                    @Override
                    public void onItemClick(View view, int position) {
                        super.onItemClick(view, position);
                        boolean isInappActivated = GaltaTraApplication.getInappHelper().isFullversion();
                        boolean hasTryCard = CardType.hasTryCard(GaltaTraApplication.localeManager.getLearningLanguage());

                        if(cardListAdapter == null) {
                            Logger.error(TAG, "Card list adapter is missing.");
                            return;
                        }
                        //try collection item selected
                        if (hasTryCard && position == cardListAdapter.getItemCount() - 2 - dynamicCardList.size()) {
                            GaltaTraApplication.localeManager.setLearningLanguage(Language.LANGUAGE_ENGLISH);
                            restart(false);
                        } else if (!dynamicCardList.isEmpty() && (cardListAdapter.getItemCount() - 2 - position < dynamicCardList.size())) {
                            int index = cardListAdapter.getItemCount() - 2 - position;
                            DynamicCard card = dynamicCardList.get(index);
                            Log.e(TAG, "thirparty index: " + card.getTitle());
                            // Free cards open for everyone and paid ones only with the full
                            // version; otherwise the subscription dialog is shown.
                            if (card.getCardFree() || (!card.getCardFree() && isInappActivated)) {
                                showThirdPartyGame(card);
                            } else {
                                showSubscription(view.getContext(), null, true);
                            }
                        }else {
                            // Set cards in the first half of the adapter open without the full
                            // version, and their type is looked up at position - 1. Without the
                            // full version, exactly one of this block and the next runs, because
                            // their position tests are complementary.
                            if (isInappActivated || position < (cardListAdapter.getItemCount() / 2)) {
                                Language learningLanguage = GaltaTraApplication.localeManager.getLearningLanguage();
                                int setToOpen = cardListAdapter.getCardType(position - 1).getSetToOpen(learningLanguage);
                                // Orientation is unlocked before the game starts, so the game
                                // activity is not held to this screen's landscape setting.
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                Intent intent = GaltaTraActivity.showActivity(GaltatraFrameActivity.this, learningLanguage.getAssetCode(), "set" + setToOpen);
                                startActivityForResult(intent, GAME_ACTIVITY_RESULT);
                            }

                            if (!isInappActivated && position >= (cardListAdapter.getItemCount() / 2)) {
                                showSubscription(view.getContext(), null, true);
                            }
                        }
                    }
                }));

        Button trialBtn = findViewById(R.id.trial_button);
        setTrialButtonTitle(trialBtn);

        findViewById(R.id.trial_button).setOnClickListener(v -> showSubscription(v.getContext(), null, true));

        // The trial button is visible only without the full version; onResume and onPurchased
        // re-evaluate this.
        showSubscriptionButton(!GaltaTraApplication.getInappHelper().isFullversion());

        // Only on a fresh start: after 500 ms, scrolls to position 1 and shows legacy onboarding,
        // else subscription onboarding, else clears the first-start flag. A recreated activity
        // keeps its restored offset and skips all of this.
        if (savedInstanceState == null) {
            new Handler().postDelayed(() -> runOnUiThread(() -> {
                scrollListToPosition(tilesRecycleView, 1);
                if (OnboardingUtil.shouldShowLegacy(this)) {
                    OnboardingUtil.showLegacyOnboarding(this);
                } else if (OnboardingUtil.shouldShowSubscriptionOnboarding(this)) {
                    showOnboarding(this);
                } else {
                    if (LSUserHandlerUtil.isFirstStart()) {
                        LSUserHandlerUtil.setFirstStartFalse();
                    }
                }
            }), 500);
        }

        FirebaseMessaging
                .getInstance()
                .getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed token request is only logged, and the stored device token is
                        // left unchanged.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Log the token
                        Logger.log("Firebase", "FCM registration token: " + token);

                        LSUserHandlerUtil.setDeviceToken(token);
                    }
                });

        //student registration link
        String registerStudent = getIntent().getStringExtra(GaltaTraVideoActivity.STUDENT_REGISTER_URL_KEY);
        if (registerStudent != null) {
            // The extra is removed because a recreated activity receives the same intent and would
            // otherwise show the subscription dialog again.
            getIntent().removeExtra(GaltaTraVideoActivity.STUDENT_REGISTER_URL_KEY);
            showSubscription(this, registerStudent, true);
        }
        Button learningLanguageBtn = findViewById(R.id.learning_language_chooser_button);
        learningLanguageBtn.setBackground(GaltaTraApplication.localeManager.getLearningLanguage().getFlagDrawable(GaltatraFrameActivity.this));
        learningLanguageBtn.setOnClickListener((v) -> {
                    // Storage permission is requested only below Android 11 (API 30); on newer
                    // versions, or once the permission is granted, the language chooser opens
                    // directly.
                    if (!PermissionManager.checkExternalStoragePermission(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        PermissionManager.requestExternalStoragePermission(this);
                    } else {
                        showLanguageChooserDialog(true);
                    }
                }
        );

        Button settingsBtn = findViewById(R.id.settings_button);
        settingsBtn.setOnClickListener((v) -> showSettings());

        showAppReviewWindowOnStartIfNeeded(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Purchases are reloaded on every resume. The callback moves to the UI thread to update
        // the trial button and then re-snaps the list after its next layout.
        GaltaTraApplication.getInappHelper().loadPurchasedItems(() -> runOnUiThread(() -> {
            showSubscriptionButton(!GaltaTraApplication.getInappHelper().isFullversion());
            //recalculate the scroll position once the list is laid out
            RecyclerView rv = findViewById(R.id.item_list);
            rv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so it handles only the next layout pass
                    // and not every later one.
                    rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    calculatePositionAndScroll(rv);
                    findViewById(android.R.id.content).invalidate();
                }
            });
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the offset saved below, so snapping continues from the list's real scroll
        // position after recreation.
        allPixels = savedInstanceState.getFloat(BUNDLE_LIST_PIXELS);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat(BUNDLE_LIST_PIXELS, allPixels);
    }

    private void calculatePositionAndScroll(RecyclerView recyclerView) {
        // Converts the offset into the index of the item nearest the screen center. With 200 px
        // items, a 100 px first item and 400 px padding, allPixels 250 gives (250 + 400 − 100) /
        // 200 = 2.75, which rounds to 3.
        int expectedPosition = Math.round((allPixels + padding - firstItemWidth) / itemWidth);

        // Negative results clamp to 0, and a result at or beyond itemCount - 2 moves back one
        // position.
        if (expectedPosition < 0) {
            expectedPosition = 0;
        } else if (expectedPosition >= recyclerView.getAdapter().getItemCount() - 2) {
            expectedPosition--;
        }

        scrollListToPosition(recyclerView, expectedPosition);
    }

    private void scrollListToPosition(RecyclerView recyclerView, int expectedPosition) {
        // This is the offset at which item expectedPosition is centered. Continuing the example,
        // position 3 needs 3 × 200 + 100 − 400 = 300, so the list scrolls 50 px further from 250;
        // no scroll is issued when the difference is zero.
        float targetScrollPos = expectedPosition * itemWidth + firstItemWidth - padding;
        float missingPx = targetScrollPos - allPixels;
        if (missingPx != 0) {
            recyclerView.smoothScrollBy((int) missingPx, 0);
        }
    }

    private void showSubscriptionButton(boolean enabled) {
        findViewById(R.id.trial_button).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes any open subscription dialog and updates the trial button. A full-version unlock
     * restarts the screen; otherwise the dynamic cards are reloaded and the list is nudged by 1 px
     * so the changed cards are redrawn.
     */
    @Override
    public void onPurchased(String product) {
        if (subscriptionDialog != null && subscriptionDialog.isShowing()) {
            subscriptionDialog.dismiss();
        }
        showSubscriptionButton(!GaltaTraApplication.getInappHelper().isFullversion());

        if (GaltaTraApplication.getInappHelper().isFullversion()) {
            restart(true);
        } else if (refreshCardsAfterPurchase()) {
            //Force cards drawing
            tilesRecycleView.scrollBy(1, 0);
            findViewById(R.id.contentRelativeLayout).invalidate();
            getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
        }
    }

    /**
     * Pushes freshly loaded cards to the adapter field, or to the RecyclerView's own adapter when
     * the field is null. Returns true only when some adapter was updated, and onPurchased forces
     * the redraw only in that case.
     */
    private boolean refreshCardsAfterPurchase() {
        if (tilesRecycleView == null) {
            Logger.error(TAG, "Cannot refresh cards after purchase because RecyclerView is missing.");
            return false;
        }

        List<DynamicCard> refreshedCards = loadDynamicCards();
        // Updating in place keeps the same list object that was passed to the CardListAdapter
        // constructor.
        if (dynamicCardList != null) {
            dynamicCardList.clear();
            dynamicCardList.addAll(refreshedCards);
        } else {
            dynamicCardList = new ArrayList<>(refreshedCards);
        }

        if (cardListAdapter != null) {
            cardListAdapter.replaceDynamicCards(refreshedCards);
            return true;
        }

        RecyclerView.Adapter<?> adapter = tilesRecycleView.getAdapter();
        if (adapter != null) {
            if (adapter instanceof CardListAdapter) {
                ((CardListAdapter) adapter).replaceDynamicCards(refreshedCards);
            } else {
                // Adapters of any other type have no replaceDynamicCards, so they only get a full
                // data-set change notice.
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        Logger.error(TAG, "Cannot refresh cards after purchase because adapter is missing.");
        return false;
    }

    private List<DynamicCard> loadDynamicCards() {
        Language currentLang = GaltaTraApplication.localeManager.getLearningLanguage();
        String assetCode = currentLang.getAssetCode();
        // The result is copied into a new ArrayList, so clear and addAll elsewhere act on this
        // copy, not on the list the util returned.
        return new ArrayList<>(DynamicCardUtil.getDynamicCards(assetCode));
    }

    @Override
    public void onFail(String message) {
        // A null message shows no alert.
        if (message != null) {
            AlertUtil.showError(getString(R.string.error), message, this);
        }
    }

    /**
     * Returns null before any instance is created and after the current one is destroyed.
     */
    public static GaltatraFrameActivity getActivity() {
        return activity;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //Call setLocale before super#attachBaseContext()
        Context wrappedContext = GaltaTraApplication.localeManager.setLocale(newBase);
        super.attachBaseContext(wrappedContext);
        Logger.log(TAG, "attachBaseContext");
    }


    public void showThirdPartyGame(DynamicCard dynamicCard) {
        // Third-party games need the network; without it, only an error with the no-internet title
        // and an empty message is shown.
        if (NetworkUtil.isNetworkAvailable(this)) {
            startActivity(ThirdPartyGameActivity.showActivity(this, dynamicCard.getLink(), dynamicCard.getCloseVisible()));
        } else {
            AlertUtil.showError(getString(R.string.nointernet_title), "", this);
        }
    }

    /**
     * True only for pt-BR assets whose stored asset version is 1. onCreate then deletes that
     * language and switches learning to English.
     */
    private boolean shouldShowDefaultLanguage(String assetCode) {
        return assetCode.equals("pt-BR")
                && SettingsUtil.getAssetVersion(assetCode) == 1;
    }

    @Override
    public boolean isInGame() {
        return false;
    }
}
