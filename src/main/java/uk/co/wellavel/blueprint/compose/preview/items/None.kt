/*
 * Connection rule that refuses a parent connection in every direction.
 */
package uk.co.wellavel.blueprint.compose.preview.items

import uk.co.wellavel.blueprint.compose.preview.constants.Direction

public data object None : ParentConnectionConfig() {
    public override fun shouldConnectParent(dir: Direction): Boolean = false
}
