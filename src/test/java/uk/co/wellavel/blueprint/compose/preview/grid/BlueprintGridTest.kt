/*
 * Draws BlueprintGrid in a Robolectric activity with two fixed 80 by 60 px items and checks single
 * pixels of the resulting bitmap: the backdrop, the item content, the dimension line between the
 * items and its label. Item data is given in px while the boxes are placed in dp, so the checks
 * rely on one dp being one px. drawContent, shared with the preview test and the example host,
 * runs the main looper and then draws the content view into an ARGB bitmap that getPixel can read.
 */
package uk.co.wellavel.blueprint.compose.preview.grid

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import uk.co.wellavel.blueprint.compose.preview.items.BlueprintItemData

/**
 * toInt keeps the Long literal's low 32 bits, so 0xFFFFFFFF becomes -1, the signed int that
 * getPixel returns.
 */
private const val PRUSSIAN_BLUE = 0xFF003153.toInt()
private const val WHITE = 0xFFFFFFFF.toInt()

/**
 * Native graphics mode makes Robolectric rasterise real pixels for the getPixel checks.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlueprintGridTest {
    @Test
    fun drawsBackdropContentAndDimensionLineWithLabel() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Two items in one row, spanning x 40 to 120 and x 200 to 280, leave an 80 px gap between
        // them.
        val items = listOf(Offset(40f, 100f), Offset(200f, 100f)).mapIndexed { index, position ->
            BlueprintItemData("item$index", position, Size(80f, 60f))
        }.associateBy { it.id }
        activity.setContent {
            BlueprintGrid(gridSize = 16.dp, blueprintItems = items) {
                items.values.forEach {
                    Box(Modifier.offset(it.position.x.dp, it.position.y.dp).size(80.dp, 60.dp).background(Color.Gray))
                }
            }
        }
        val pixels = drawContent(activity)

        // x 8 lies between multiples of the 16 px grid step, and y 300 lies below both items.
        assertEquals(PRUSSIAN_BLUE, pixels.getPixel(8, 300))
        // This point is inside item0, whose area is x 40 to 120 and y 100 to 160, and away from
        // the line at y 130.
        assertEquals(Color.Gray.toArgb(), pixels.getPixel(80, 110))
        // The 80 px line between the items runs at their middle height, y 130, from x 120 to 200.
        assertEquals(WHITE, pixels.getPixel(160, 130))
        // Its label "80" sits on a Prussian-blue box centred 3 px below the line's midpoint.
        val label = (150..170).flatMap { x -> (134..148).map { y -> pixels.getPixel(x, y) } }
        // The label area must show both its white text and its blue box.
        assertTrue(WHITE in label)
        assertTrue(PRUSSIAN_BLUE in label)
    }
}

/** Lets composition, layout and the recomposition that the measured size starts run, then draws. */
internal fun drawContent(activity: ComponentActivity): Bitmap {
    repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
    val view = activity.findViewById<View>(android.R.id.content)!!
    // The bitmap takes the content view's measured size, so the pixel coordinates are view
    // coordinates.
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
