package com.galtatra.core.design.component.shadow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color as AndroidColor
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.galtatra.feature.base.GaltaTraComposeActivity
import com.galtatra.utils.LSUserHandlerUtil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The design's shadows, drawn for real (Robolectric's native graphics) in the Compose activity.
 * Native graphics runs in a sandbox of its own, so this test starts no stub server (AppTest): the
 * other sandbox's server already holds the port.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShadowTest {

    private val compose = createAndroidComposeRule<GaltaTraComposeActivity>()

    /** A later start, so that the home stays (no onboarding redirect). */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            LSUserHandlerUtil.setFirstStartFalse()
        }
    }).around(compose)

    /** A black inner shadow at half alpha over white is half dark: its alpha is applied once. */
    @Test
    fun innerShadowAppliesItsAlphaOnce() {
        compose.runOnUiThread {
            compose.activity.setContent {
                Box(
                    Modifier.testTag("box").size(40.dp).background(Color.White)
                        .innerShadow(Color.Black, blur = 0.dp, offset = DpOffset(20.dp, 20.dp), alpha = 0.5f)
                )
            }
        }
        // The shadow is the 20 dp band above and left of the offset cutout (1 px a dp here).
        val box = compose.onNodeWithTag("box").fetchSemanticsNode().boundsInWindow
        val window = compose.activity.window.decorView
        val pixels = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(pixels))
        assertEquals(128f, AndroidColor.red(pixels.getPixel(box.left.toInt() + 2, box.top.toInt() + 2)).toFloat(), 8f)
        assertEquals(255, AndroidColor.red(pixels.getPixel(box.left.toInt() + 30, box.top.toInt() + 30)))
    }
}
