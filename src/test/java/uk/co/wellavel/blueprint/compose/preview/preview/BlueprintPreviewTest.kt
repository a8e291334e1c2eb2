/*
 * Composes BlueprintPreview below 20 dp of top padding with three tagged grey boxes, then uses
 * drawContent to check that white dimension lines appear where the preview's measured items place
 * them. The pixel checks are traced in screen px.
 */
package uk.co.wellavel.blueprint.compose.preview.preview

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import uk.co.wellavel.blueprint.compose.preview.grid.drawContent

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlueprintPreviewTest {
    @Test
    fun drawsDimensionLinesBetweenTaggedComposables() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            // The grid starts 20 px down, so the items' grid positions are 20 px above their screen ones.
            Box(Modifier.padding(top = 20.dp)) {
                BlueprintPreview(gridSize = 16.dp) {
                    // In grid px the boxes' corners are at (40, 40), (200, 40) and (40, 230);
                    // offset comes before blueprintId, so each tagged bounds starts at the offset
                    // corner.
                    listOf(40 to 40, 200 to 40, 40 to 230).forEachIndexed { index, (x, y) ->
                        Box(Modifier.offset(x.dp, y.dp).blueprintId("box$index").size(80.dp, 60.dp).background(Color.Gray))
                    }
                }
            }
        }
        val pixels = drawContent(activity)

        // box0 to box1 at their middle height, and box0 to box2 down the middle of their shared span.
        assertEquals(Color.White.toArgb(), pixels.getPixel(160, 90))
        // box0 and box2 share x 40 to 120, so their line runs at x 80 from grid y 100 to 230,
        // which is screen y 120 to 250, whose middle is 185.
        assertEquals(Color.White.toArgb(), pixels.getPixel(80, 185))
    }
}
