/*
 * A straight dimension line from start to end in the grid's pixel coordinates.
 */
package uk.co.wellavel.blueprint.compose.preview.grid

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import uk.co.wellavel.blueprint.compose.preview.items.BlueprintItemData

data class BlueprintLine(
    val start: Offset,
    val end: Offset
) {
    val length: Float get() = (end - start).getDistance()
    val midPoint: Offset get() = (start + end) / 2f
    val isVertical: Boolean get() = start.x == end.x
    val isHorizontal: Boolean get() = start.y == end.y

    /**
     * True where the segment passes through the inside of [rect]; touching its border is not enough.
     * The segment's span 0..1 is clipped against each side of the box in turn, and some of it must
     * be left over.
     */
    fun intersects(rect: Rect): Boolean {
        val delta = end - start
        var enter = 0f
        var exit = 1f
        listOf(
            -delta.x to start.x - rect.left,
            delta.x to rect.right - start.x,
            -delta.y to start.y - rect.top,
            delta.y to rect.bottom - start.y,
        ).forEach { (towardsSide, room) ->
            when {
                towardsSide == 0f -> if (room <= 0f) return false
                towardsSide < 0f -> enter = maxOf(enter, room / towardsSide)
                else -> exit = minOf(exit, room / towardsSide)
            }
        }
        return enter < exit
    }

    fun intersects(item: BlueprintItemData): Boolean = intersects(Rect(item.position, item.size))
}
