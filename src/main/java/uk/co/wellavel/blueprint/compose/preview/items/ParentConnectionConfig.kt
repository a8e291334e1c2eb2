/*
 * Sealed per-direction rule for whether an item connects to its parent.
 */
package uk.co.wellavel.blueprint.compose.preview.items

import uk.co.wellavel.blueprint.compose.preview.constants.Direction

public sealed class ParentConnectionConfig {
    public abstract fun shouldConnectParent(dir: Direction): Boolean
}
