/*
 * Connection rule chosen side by side, with every side defaulting to WherePossible.
 */
package uk.co.wellavel.blueprint.compose.preview.items

import uk.co.wellavel.blueprint.compose.preview.constants.Direction

public data class Specific(
    val left: ParentConnectionConfig = WherePossible,
    val top: ParentConnectionConfig = WherePossible,
    val right: ParentConnectionConfig = WherePossible,
    val bottom: ParentConnectionConfig = WherePossible,
) : ParentConnectionConfig() {
    /**
     * A side connects only when its value equals WherePossible, so None or a nested Specific gives
     * false; Specific(top = None) refuses Top but allows the other three.
     */
    override fun shouldConnectParent(dir: Direction): Boolean = when (dir) {
        Direction.Left -> left == WherePossible
        Direction.Top -> top == WherePossible
        Direction.Right -> right == WherePossible
        Direction.Bottom -> bottom == WherePossible
    }
}
