/*
 * Connection rule that allows a parent connection in every direction, and is each side's default
 * in Specific.
 */
package uk.co.wellavel.blueprint.compose.preview.items

import uk.co.wellavel.blueprint.compose.preview.constants.Direction

public data object WherePossible : ParentConnectionConfig() {
    public override fun shouldConnectParent(dir: Direction): Boolean = true
}
