/*
 * Shows content on a BlueprintGrid and measures it: after each layout and before each draw, the
 * nodes tagged with blueprintId are read from the view's semantics tree and handed to the grid as
 * items, positioned relative to the grid's top-left corner. The items are mirrored into a file-wide
 * BlueprintCache keyed by composite key hash, so a preview composed again at the same position
 * starts from its last items.
 */
package uk.co.wellavel.blueprint.compose.preview.preview

import android.view.ViewTreeObserver
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.currentCompositeKeyHashCode
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.toSize
import uk.co.wellavel.blueprint.compose.preview.grid.BlueprintGrid
import uk.co.wellavel.blueprint.compose.preview.items.BlueprintItemData

private val staticBlueprintCache = BlueprintCache()

@Composable
fun BlueprintPreview(
    gridSize: Dp,
    alpha: Float = 1f,
    content: @Composable () -> Unit
) {
    val view = LocalView.current
    val compositeKey = currentCompositeKeyHashCode
    val blueprintItems = remember { mutableStateOf(staticBlueprintCache[compositeKey] ?: emptyMap()) }
    // Read by the listeners only, so a move of the grid alone does not recompose.
    val gridTopLeft = remember { mutableStateOf(Offset.Zero) }

    // Walks the whole unmerged tree, and writes state and cache only when the tagged bounds changed.
    fun collectBlueprintItems() {
        val items = mutableMapOf<String, BlueprintItemData>()
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.TestTag)?.let { id ->
                items[id] = BlueprintItemData(id, node.positionInRoot - gridTopLeft.value, node.size.toSize())
            }
            node.children.forEach(::collect)
        }
        collect((view as RootForTest).semanticsOwner.unmergedRootSemanticsNode)
        if (blueprintItems.value != items) {
            blueprintItems.value = items
            staticBlueprintCache[compositeKey] = items
        }
    }

    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener { collectBlueprintItems() }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        GlobalLayoutListenerDisposable(view, listener)
    }
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnPreDrawListener {
            collectBlueprintItems()
            true
        }
        view.viewTreeObserver.addOnPreDrawListener(listener)
        PreDrawListenerDisposable(view, listener)
    }

    Box(modifier = Modifier.onGloballyPositioned { gridTopLeft.value = it.positionInRoot() }) {
        BlueprintGrid(gridSize, blueprintItems.value, alpha, content)
    }
}
