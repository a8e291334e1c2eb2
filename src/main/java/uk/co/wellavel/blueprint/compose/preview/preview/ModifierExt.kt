/*
 * Compose modifier helper that tags a node through semantics so tests can find it by id.
 */
package uk.co.wellavel.blueprint.compose.preview.preview

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag

/**
 * This method applies the given id as a test tag label to a composable so that it can be identified.
 */
public fun Modifier.blueprintId(id: String): Modifier {
    // With mergeDescendants false, this node does not absorb its children's semantics.
    return semantics(mergeDescendants = false) {
        testTag = id
    }
}
