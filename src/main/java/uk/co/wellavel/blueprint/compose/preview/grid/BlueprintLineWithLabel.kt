/*
 * Pairs a line with its pre-measured label layout and the canvas position of that label's top-left
 * corner.
 */
package uk.co.wellavel.blueprint.compose.preview.grid

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextLayoutResult

data class BlueprintLineWithLabel(
    val line: BlueprintLine,

    // The label text is laid out up front, so its size is known before drawing.
    val textLayoutResult: TextLayoutResult,

    val textTopLeft: Offset
)
