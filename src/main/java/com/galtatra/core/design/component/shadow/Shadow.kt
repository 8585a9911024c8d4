package com.galtatra.core.design.component.shadow

import android.graphics.BlurMaskFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.galtatra.core.design.component.preview.PreviewContainer

/**
 * Modifier that draws an inset (inner) shadow effect inside the bounds of a composable.
 *
 * This modifier uses an offscreen render pass with `saveLayer` and `DST_OUT` blend mode
 * to create a shadow that appears *within* the shape boundary.
 *
 * @param color The shadow color.
 * @param blur The blur radius of the shadow. Larger values create a softer shadow.
 * @param shape The shape used to clip and draw the shadow. Defaults to [RectangleShape].
 * @param offset The x and y offset of the shadow inside the shape. Positive values move the
 * shadow towards bottom-right, negative values move towards top-left.
 * @param spread Expands or contracts the shadow around its bounds before drawing.
 * Negative values contract the shadow, positive values expand it.
 * @param alpha Alpha applied to the shadow color.
 * @param behindContent If true, draws the shadow behind the composable content. Otherwise,
 * the shadow is drawn over the content.
 *
 * @sample [PreviewInnerShadow]
 */
fun Modifier.innerShadow(
    color: Color,
    blur: Dp,
    shape: Shape = RectangleShape,
    offset: DpOffset = DefaultInnerOffset,
    spread: Dp = DefaultSpread,
    alpha: Float = DefaultAlpha,
    behindContent: Boolean = false,
) = drawWithCache {
    // Negated so a positive spread shrinks the cutout. A 100px box with 4px spread gives a 92px
    // cutout placed at 4px, leaving a 4px ring of shadow on every side.
    val spreadPx = -spread.toPx()
    // Clamped because a spread over half the size would give a negative size. The cutout then
    // vanishes and the whole shape is filled.
    val newWidth = (size.width + spreadPx * 2).coerceAtLeast(0f)
    val newHeight = (size.height + spreadPx * 2).coerceAtLeast(0f)
    val newSize = Size(newWidth, newHeight)
    // Shifts the shrunken cutout back by the spread so it stays centred before the user offset is
    // added.
    val offsetX = offset.x.toPx() + (spreadPx * -1F)
    val offsetY = offset.y.toPx() + (spreadPx * -1F)
    val offsetPx = Offset(offsetX, offsetY)
    val rect = Rect(Offset.Zero, size)

    val solidColor = SolidColor(color)
    val shadowPaint = Paint().apply { solidColor.applyTo(newSize, this, alpha) }
    // Full alpha so DST_OUT removes the covered area completely. The shadow's alpha is applied
    // only through shadowPaint.
    val clearSpreadPaint = Paint().apply { solidColor.applyTo(newSize, this, 1f) }
    clearSpreadPaint.asFrameworkPaint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        // BlurMaskFilter needs a radius above zero, so a zero blur leaves a hard-edged cutout.
        if (blur > 0.dp) {
            maskFilter = BlurMaskFilter(blur.toPx(), BlurMaskFilter.Blur.NORMAL)
        }
    }

    val shadowPath = Path().apply { addOutline(shape.createOutline(size, layoutDirection, this@drawWithCache)) }
    val cutoutPath = Path().apply { addOutline(shape.createOutline(newSize, layoutDirection, this@drawWithCache)) }

    onDrawWithContent {
        if (!behindContent) {
            drawContent()
        }
        drawIntoCanvas {
            // The offscreen layer limits the DST_OUT erase to the shadow fill. Without it, the
            // clear pass would also cut through the content and anything drawn beneath. The layer
            // is composited with a plain paint, so the alpha is not applied a second time.
            it.saveLayer(rect, Paint())
            // Fills the whole shape first. The blurred, offset cutout is then erased from it,
            // leaving only the inner edge.
            it.drawPath(shadowPath, shadowPaint)
            it.translate(offsetPx.x, offsetPx.y)
            it.drawPath(cutoutPath, clearSpreadPaint)
            // Pops the translate and composites the layer in one step.
            it.restore()
        }
        if (behindContent) {
            drawContent()
        }
    }
}

/**
 * Modifier that draws an outer (drop) shadow outside the bounds of a composable.
 *
 * The shadow is drawn behind the content using `onDrawBehind`, supports blur, spread,
 * and an offset. The shape of the shadow can be customized.
 *
 * @param color Shadow color (solid).
 * @param blur Blur radius of the shadow. Larger values produce softer edges.
 * @param shape Shadow shape. Defaults to [RectangleShape].
 * @param offset Shadow offset relative to the content. Positive x moves right, positive y moves down.
 * @param spread Expands or contracts the shadow before drawing. Negative values contract the shadow,
 * positive values expand it.
 * @param alpha Alpha applied to the shadow color.
 *
 * @sample [PreviewOuterShadow]
 */
fun Modifier.outerShadow(
    color: Color,
    blur: Dp,
    shape: Shape = RectangleShape,
    offset: DpOffset = DefaultOuterOffset,
    spread: Dp = DefaultSpread,
    alpha: Float = DefaultAlpha,
) = outerShadow(SolidColor(color), blur, shape, offset, spread, alpha)

/**
 * Brush variant. The brush is sized to the spread-adjusted shadow bounds, so gradients span the
 * shadow rather than the content.
 */
fun Modifier.outerShadow(
    brush: Brush,
    blur: Dp,
    shape: Shape = RectangleShape,
    offset: DpOffset = DefaultOuterOffset,
    spread: Dp = DefaultSpread,
    alpha: Float = DefaultAlpha,
) = drawWithCache {
    val spreadPx = spread.toPx()
    // A negative spread over half the size clamps to zero, and no shadow is drawn.
    val newWidth = (size.width + spreadPx * 2).coerceAtLeast(0f)
    val newHeight = (size.height + spreadPx * 2).coerceAtLeast(0f)
    val newSize = Size(newWidth, newHeight)
    // Moves the enlarged shape up and left by the spread so it grows equally on all sides. A 100px
    // box with 4px spread draws 108px starting at -4px.
    val offsetX = offset.x.toPx() - (spreadPx)
    val offsetY = offset.y.toPx() - (spreadPx)
    val offsetPx = Offset(offsetX, offsetY)

    val shadowPaint = Paint().apply { brush.applyTo(newSize, this, alpha) }
    if (blur > 0.dp) {
        shadowPaint.asFrameworkPaint().maskFilter = BlurMaskFilter(blur.toPx(), BlurMaskFilter.Blur.NORMAL)
    }

    val shadowPath = Path().apply { addOutline(shape.createOutline(newSize, layoutDirection, this@drawWithCache)) }

    onDrawBehind {
        drawIntoCanvas {
            it.translate(offsetPx.x, offsetPx.y)
            it.drawPath(shadowPath, shadowPaint)
            // Undoes the translate so the content drawn after this is not shifted.
            it.translate(-offsetPx.x, -offsetPx.y)
        }
    }
}

/**
 * Default Y offset for outer shadow.
 */
private val DefaultOuterOffset = DpOffset(x = 0.dp, y = 3.dp)

private val DefaultInnerOffset = DpOffset.Zero
private const val DefaultAlpha = 1f
private val DefaultSpread = 0.dp

@Composable
private fun PreviewInnerShadow() {
    PreviewContainer(
        padding = PaddingValues(40.dp),
    ) {
        Box(
            modifier = Modifier
                .size(100.dp)
                .innerShadow(color = Color.Black, blur = 8.dp, shape = RoundedCornerShape(16.dp)),
        )
    }
}

@Composable
private fun PreviewOuterShadow() {
    PreviewContainer(
        padding = PaddingValues(40.dp),
    ) {
        Box(
            modifier = Modifier
                .size(100.dp)
                .outerShadow(color = Color.Black, blur = 8.dp, shape = RoundedCornerShape(16.dp)),
        )
    }
}
