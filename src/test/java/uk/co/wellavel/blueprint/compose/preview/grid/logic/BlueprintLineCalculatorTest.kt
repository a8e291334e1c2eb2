package uk.co.wellavel.blueprint.compose.preview.grid.logic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import org.junit.Assert.assertEquals
import org.junit.Test
import uk.co.wellavel.blueprint.compose.preview.grid.BlueprintLine
import uk.co.wellavel.blueprint.compose.preview.items.BlueprintItemData
import uk.co.wellavel.blueprint.compose.preview.items.None
import uk.co.wellavel.blueprint.compose.preview.items.ParentConnectionConfig
import uk.co.wellavel.blueprint.compose.preview.items.Specific
import uk.co.wellavel.blueprint.compose.preview.items.WherePossible

class BlueprintLineCalculatorTest {
    private fun item(id: String, x: Float, y: Float, width: Float = 80f, config: ParentConnectionConfig = None) =
        BlueprintItemData(id, Offset(x, y), Size(width, 60f), config)

    private fun lines(vararg items: BlueprintItemData, lineSpacingOffset: Float = 40f) =
        calculateBlueprintLines(items.associateBy { it.id }, Size(320f, 480f), lineSpacingOffset)

    private fun line(x1: Float, y1: Float, x2: Float, y2: Float) = BlueprintLine(Offset(x1, y1), Offset(x2, y2))

    @Test
    fun joinsEachPairOfNeighboursOnceDownTheMiddleOfTheirSharedSpan() {
        val a = item("a", 40f, 100f)
        val right = item("right", 200f, 100f)
        val below = item("below", 40f, 300f)
        // right and below share no span on either axis, so they get no line.
        assertEquals(listOf(line(80f, 160f, 80f, 300f), line(120f, 130f, 200f, 130f)), lines(a, right, below))
    }

    @Test
    fun pushesALineAsideFromAnEarlierOneAndDropsItWhereItCrossesAnItem() {
        val top = item("top", 100f, 0f, width = 100f)
        val middle = item("middle", 100f, 100f, width = 100f)
        val bottom = item("bottom", 100f, 200f, width = 100f)
        val topToMiddle = line(150f, 60f, 150f, 100f)
        val middleToBottom = line(150f, 160f, 150f, 200f)
        // top to bottom would lie on top to middle: pushed 40 to x 190, it crosses middle.
        assertEquals(listOf(topToMiddle, middleToBottom), lines(top, middle, bottom))
        // Pushed 60 to x 210 it passes middle; a frame holding them all blocks none of its own items.
        val frame = BlueprintItemData("frame", Offset.Zero, Size(320f, 300f), None)
        assertEquals(
            listOf(topToMiddle, line(210f, 60f, 210f, 200f), middleToBottom),
            lines(top, middle, bottom, frame, lineSpacingOffset = 60f)
        )
    }

    @Test
    fun pushesALinePastEveryLineAlreadyAtItsPlace() {
        // Nested boxes on one centre: each box's lines start where the outer boxes' lines do.
        val insets = listOf(60f, 80f, 100f)
        val boxes = insets.map { BlueprintItemData("$it", Offset(it, it + 40f), Size(320f - 2 * it, 320f - 2 * it)) }
        fun expected(withNeighbours: Boolean) = insets.flatMapIndexed { i, inset ->
            val shift = 40f * i
            val left = line(inset, 200f + shift, 0f, 200f + shift)
            val top = line(160f + shift, inset + 40f, 160f + shift, 0f)
            val rightEnd = if (withNeighbours) 270f else 320f
            val right = line(320f - inset, 200f + shift, rightEnd, 200f + shift)
            val bottom = line(160f + shift, 360f - inset, 160f + shift, if (withNeighbours) 400f else 480f)
            if (withNeighbours) listOf(bottom, right, left, top) else listOf(left, top, right, bottom)
        }
        assertEquals(expected(withNeighbours = false), lines(*boxes.toTypedArray()))
        // Neighbours below and to the right take the place of the bottom and right edges.
        val neighbours = arrayOf(item("below", 100f, 400f, width = 120f), item("right", 270f, 170f, width = 40f))
        assertEquals(expected(withNeighbours = true), lines(*boxes.toTypedArray(), *neighbours))
    }

    @Test
    fun drawsEdgeLinesOnFreeSidesAsTheConfigAllows() {
        val left = line(100f, 130f, 0f, 130f)
        val top = line(140f, 100f, 140f, 0f)
        val right = line(180f, 130f, 320f, 130f)
        val bottom = line(140f, 160f, 140f, 480f)
        assertEquals(listOf(left, top, right, bottom), lines(item("a", 100f, 100f, config = WherePossible)))
        assertEquals(emptyList<BlueprintLine>(), lines(item("a", 100f, 100f)))
        assertEquals(listOf(left, right, bottom), lines(item("a", 100f, 100f, config = Specific(top = None))))
        // A neighbour on the right takes the place of the right edge line.
        assertEquals(
            listOf(line(180f, 130f, 240f, 130f), left, top, bottom),
            lines(item("a", 100f, 100f, config = WherePossible), item("b", 240f, 100f))
        )
    }

    @Test
    fun ignoresItemsWithoutArea() {
        val flat = item("flat", 150f, 100f, width = 0f, config = WherePossible)
        assertEquals(listOf(line(120f, 130f, 200f, 130f)), lines(item("a", 40f, 100f), flat, item("b", 200f, 100f)))
    }
}
