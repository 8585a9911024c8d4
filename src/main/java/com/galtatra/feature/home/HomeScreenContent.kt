/*
 * Draws the home screen: a gradient background that holds either a centred spinner or a scrolling
 * list, with an app bar laid over the top. The list shows an optional header card followed by
 * titled sections of horizontally scrolling cards. HomeScreenContent owns the bar's visibility
 * flag and its animated offset. SuccessContent watches its own list scroll state and reports back
 * through a callback when the bar should hide or reappear, so the bar slides off the top while the
 * user scrolls down through content. The list's top padding equals the bar's full height, so the
 * first item starts just below the bar when it is shown.
 */
package com.galtatra.feature.home

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galtatra.R
import com.galtatra.core.design.component.button.Button
import com.galtatra.core.design.component.button.ImageButton
import com.galtatra.core.design.component.button.ImageButtonDefaults
import com.galtatra.core.design.component.button.default
import com.galtatra.core.design.component.card.HeaderCard
import com.galtatra.core.design.component.card.HeaderCardDefaults
import com.galtatra.core.design.component.card.default
import com.galtatra.core.design.component.preview.PreviewScreenContainer
import com.galtatra.core.ui.screen.ScreenContentContainer
import com.galtatra.feature.home.HomeContract.HomeCardUiModel
import com.galtatra.feature.home.HomeContract.HomeHeaderUiModel
import com.galtatra.feature.home.HomeContract.HomeSectionUiModel
import com.galtatra.feature.home.HomeContract.UiState
import com.galtatra.ui.languagechooser.Language
import com.galtatra.utils.LSPreferences
import com.galtatra.utils.LocaleManager

import kotlin.math.roundToInt

import kotlinx.coroutines.delay

@Composable
fun HomeScreenContent(
    uiState: UiState,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLanguageClick: () -> Unit = {},
    onStartTrialClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onHeaderClick: (HomeHeaderUiModel) -> Unit = {},
    onCardClick: (HomeCardUiModel) -> Unit = {},
) {
    // The top safe-drawing inset, in dp, is used twice: to push the bar fully off screen and to
    // pad the list so its content starts below the bar.
    val topContentPadding = WindowInsets.safeDrawing.asPaddingValues().calculateTopPadding()
    // Starts true and is changed only by SuccessContent, so the bar stays visible the whole time
    // the state is Loading.
    var isAppBarVisible by remember { mutableStateOf(true) }

    // Hiding moves the bar up by its whole height, inset included. For example, a 24dp inset and a
    // 56dp content height give a target of -80dp, which places the bar's bottom edge exactly at
    // the top of the screen.
    val appBarOffset by animateDpAsState(
        targetValue = if (isAppBarVisible) {
            0.dp
        } else {
            -(HomeScreenContentDefaults.appBarContentHeight + topContentPadding)
        },
        label = "HomeAppBarOffset",
    )

    ScreenContentContainer(
        modifier = modifier,
        onNavigateBack = onBackClick,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            HomeScreenContentDefaults.backgroundTop,
                            HomeScreenContentDefaults.backgroundMiddle,
                            HomeScreenContentDefaults.backgroundBottom,
                        ),
                    ),
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            when (uiState) {
                UiState.Loading -> LoadingContent()
                is UiState.Success -> SuccessContent(
                    success = uiState,
                    contentPadding = PaddingValues(
                        top = topContentPadding + HomeScreenContentDefaults.appBarContentHeight,
                        bottom = 48.dp,
                    ),
                    onAppBarVisibilityChange = { isAppBarVisible = it },
                    onContentScrolledChange = {},
                    onHeaderClick = onHeaderClick,
                    onCardClick = onCardClick,
                )
            }

            // The bar is declared after the content inside the Box, so it is drawn over the list.
            // The lambda form of offset reads the animated value while the bar is placed, so each
            // frame of the slide moves the bar without recomposing it.
            HomeAppBar(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset { IntOffset(0, appBarOffset.toPx().roundToInt()) },
                showPurchaseButton = uiState is UiState.Success && !uiState.hasPurchase,
                learningLanguage = (uiState as? UiState.Success)?.learningLanguage
                    ?: Language.LANGUAGE_ENGLISH,
                menuLanguage = (uiState as? UiState.Success)?.menuLanguage
                    ?: Language.LANGUAGE_ENGLISH,
                onLanguageClick = onLanguageClick,
                onStartTrialClick = onStartTrialClick,
                onSettingsClick = onSettingsClick,
            )
        }
    }
}

@Composable
private fun LoadingContent() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = Color.White)
    }
}

@Composable
private fun SuccessContent(
    success: UiState.Success,
    contentPadding: PaddingValues = PaddingValues(),
    onAppBarVisibilityChange: (Boolean) -> Unit,
    onContentScrolledChange: (Boolean) -> Unit,
    onHeaderClick: (HomeHeaderUiModel) -> Unit,
    onCardClick: (HomeCardUiModel) -> Unit,
) {
    val listState = rememberLazyListState()
    // This is true whenever the list is idle or already at its top. It turns false only when a
    // scroll is in progress and there is content above the viewport.
    val shouldShowAppBar by remember {
        derivedStateOf {
            // Hidden only while scrolling with content above.
            !listState.isScrollInProgress || !listState.canScrollBackward
        }
    }
    // Because the effect is keyed on both values, a scroll that starts again during the delay
    // cancels the pending re-show, so the bar stays hidden. When the list is back at the top, the
    // bar is shown at once with no delay. A hide is reported immediately.
    LaunchedEffect(shouldShowAppBar, listState.isScrollInProgress) {
        // Re-show the bar only after scrolling has been idle for a while.
        if (
            shouldShowAppBar &&
            !listState.isScrollInProgress &&
            listState.canScrollBackward
        ) {
            delay(HomeScreenContentDefaults.appBarIdleShowDelay)
        }
        onAppBarVisibilityChange(shouldShowAppBar)
    }

    val isContentScrolled by remember {
        derivedStateOf {
            // Any offset from the very top counts as scrolled. Wrapping it in derivedStateOf means
            // readers recompose only when the boolean flips, not on every pixel of scroll.
            listState.firstVisibleItemIndex > 0 || listState.firstVisibleItemScrollOffset > 0
        }
    }
    // The callback fires once on the first composition and then only when isContentScrolled
    // changes value.
    LaunchedEffect(isContentScrolled) {
        onContentScrolledChange(isContentScrolled)
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // The padding is 8.5% of the available width, clamped to between 20dp and 72dp. A 360dp
        // phone gets 30.6dp, a 200dp width is raised to 20dp, and a 1000dp width is capped at
        // 72dp.
        val horizontalPadding = (maxWidth * 0.085f).coerceIn(20.dp, 72.dp)

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = contentPadding,
            state = listState,
        ) {
            // The header item is added only when the state has a header. Its fixed key keeps its
            // scroll position and state stable when the sections change.
            success.header?.let { header ->
                item(key = "header") {
                    // On widths under 600dp the header row spans the full width; on wider screens
                    // it spans 80%.
                    val headerWidthFraction = if (maxWidth < 600.dp) 1f else 0.80f
                    val smallestSide = minOf(this@BoxWithConstraints.maxWidth, this@BoxWithConstraints.maxHeight)
                    val isLandscape = maxWidth > this@BoxWithConstraints.maxHeight
                    // Screens whose smaller side is at least 600dp use the tablet height. Other
                    // landscape screens use 60% of the height, clamped to the card's minimum and
                    // standard heights; a 360dp-tall landscape phone starts from 216dp before
                    // clamping. Portrait phones use the standard height.
                    val imageHeight = when {
                        smallestSide >= 600.dp -> HeaderCardDefaults.tabletImageHeight
                        isLandscape -> (this@BoxWithConstraints.maxHeight * 0.60f)
                            .coerceIn(
                                HeaderCardDefaults.minimumImageHeight,
                                HeaderCardDefaults.imageHeight,
                            )
                        else -> HeaderCardDefaults.imageHeight
                    }
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(headerWidthFraction)
                            .padding(horizontal = horizontalPadding),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        HeaderCard(
                            imageUrl = header.imageUrl,
                            locked = !header.free && !success.hasPurchase,
                            style = HeaderCardDefaults.default(imageHeight = imageHeight),
                            onClick = { onHeaderClick(header) },
                        )
                    }
                }
            }

            // Each key combines the section title with its index, so two sections with the same
            // title still get distinct keys. The content builds an item renderer from the full
            // section list and calls it with this item's scope and index.
            itemsIndexed(
                items = success.sections,
                key = { index, item -> "${item.title}_$index" },
            ) { index, _ ->
                successItemContent(success.sections, success, horizontalPadding, onCardClick)(this, index)
            }
        }
    }
}

@Composable
private fun HomeAppBar(
    modifier: Modifier = Modifier,
    showPurchaseButton: Boolean,
    learningLanguage: Language,
    menuLanguage: Language,
    onLanguageClick: () -> Unit,
    onStartTrialClick: () -> Unit,
    onSettingsClick: () -> Unit,
) {
    // The gradient is applied before the inset padding, so it also paints behind the status bar.
    // The height is applied after it, so the total bar height is the inset plus
    // appBarContentHeight, the same amount the hide offset uses.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    0f to HomeScreenContentDefaults.appBarBackgroundTop,
                    0.5f to HomeScreenContentDefaults.appBarBackgroundMiddle,
                    1f to HomeScreenContentDefaults.appBarBackgroundBottom,
                ),
            )
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
            .height(HomeScreenContentDefaults.appBarContentHeight)
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The button shows the flag of the learning language, while its accessibility label is
        // resolved in the menu language.
        ImageButton(
            drawableRes = learningLanguage.flagIcon,
            contentDescription = LocaleManager.getString(
                LocalContext.current,
                menuLanguage,
                R.string.gamesetselector_chooseLanguage,
            ),
            style = ImageButtonDefaults.default(hasBorder = true),
            onClick = onLanguageClick,
        )

        // Because of SpaceBetween, the two icon buttons sit at the edges in both cases, and the
        // purchase button, when present, sits between them.
        if (showPurchaseButton) {
            Button(
                title = LSPreferences.upgradeButtonText
                    ?: LocaleManager.getString(
                        LocalContext.current,
                        menuLanguage,
                        R.string.gamesetselector_startfreetrial_v2,
                    ),
                onClick = onStartTrialClick,
                icon = R.drawable.ic_lock_open,
            )
        }

        ImageButton(
            drawableRes = R.drawable.settings_icon,
            contentDescription = LocaleManager.getString(
                LocalContext.current,
                menuLanguage,
                R.string.gamesetselector_openSettings,
            ),
            onClick = onSettingsClick,
        )
    }
}

/**
 * Lays out one section: its title, a 22dp gap, then a horizontal row of cards. The same horizontal
 * padding is applied to the title and as the row's content padding, so the first card lines up
 * with the title but can still scroll out to the screen edge.
 */
@Composable
internal fun HomeSection(
    model: HomeSectionUiModel,
    horizontalPadding: Dp,
    hasPurchase: Boolean,
    onCardClick: (HomeCardUiModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        Text(
            modifier = Modifier.padding(horizontal = horizontalPadding),
            text = model.title,
            color = Color.White,
            fontSize = 20.sp,
            style = MaterialTheme.typography.titleMedium,
        )

        Spacer(modifier = Modifier.height(22.dp))

        LazyRow(
            contentPadding = PaddingValues(horizontal = horizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(22.dp),
        ) {
            itemsIndexed(
                items = model.cards,
                key = { index, item -> "${item.hashCode()}_$index" },
            ) { _, card ->
                HomeCardItem(
                    model = card,
                    hasPurchase = hasPurchase,
                    onCardClick = onCardClick,
                )
            }
        }
    }
}

/**
 * Renders one preview for each UiState supplied by the parameter provider, with all callbacks left
 * at their no-op defaults.
 */
@Preview
@Composable
private fun PreviewHomeScreenContent(
    @PreviewParameter(PreviewParameterProviderHomeScreenContent::class) state: UiState,
) {
    PreviewScreenContainer {
        HomeScreenContent(
            uiState = state,
            onBackClick = {},
            modifier = Modifier.fillMaxSize(),
        )
    }
}
