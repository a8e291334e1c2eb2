/*
 * One item on the blueprint: its id (its key in the map), its top-left corner and size in the
 * grid's pixel coordinates, and which parent edges it may be joined to.
 */
package uk.co.wellavel.blueprint.compose.preview.items

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

data class BlueprintItemData(
    val id: String,
    val position: Offset,
    val size: Size,
    val parentConnectionConfig: ParentConnectionConfig = WherePossible,
) {
    // Each "directly" test asks that this item lies wholly on that side of other and that the two
    // share a span across that axis, down the middle of which the calculator draws their line.
    fun isDirectlyAbove(other: BlueprintItemData): Boolean =
        position.y + size.height <= other.position.y && sharesHorizontalSpan(other)

    fun isDirectlyBelow(other: BlueprintItemData): Boolean = other.isDirectlyAbove(this)

    fun isDirectlyLeftOf(other: BlueprintItemData): Boolean =
        position.x + size.width <= other.position.x && sharesVerticalSpan(other)

    fun isDirectlyRightOf(other: BlueprintItemData): Boolean = other.isDirectlyLeftOf(this)

    // True when other's bounds lie within this item's bounds, edges included.
    fun contains(other: BlueprintItemData): Boolean =
        other.position.x >= position.x && other.position.y >= position.y &&
            other.position.x + other.size.width <= position.x + size.width &&
            other.position.y + other.size.height <= position.y + size.height

    private fun sharesHorizontalSpan(other: BlueprintItemData): Boolean =
        maxOf(position.x, other.position.x) < minOf(position.x + size.width, other.position.x + other.size.width)

    private fun sharesVerticalSpan(other: BlueprintItemData): Boolean =
        maxOf(position.y, other.position.y) < minOf(position.y + size.height, other.position.y + other.size.height)
}
