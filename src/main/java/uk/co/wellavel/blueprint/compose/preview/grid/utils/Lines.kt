/*
 * Draws a line's label as an opaque box the exact size of the pre-measured text, with the text
 * painted at the same corner.
 */
package uk.co.wellavel.blueprint.compose.preview.grid.utils

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.toSize

fun DrawScope.drawBlueprintLineLabel(
    textLayoutResult: TextLayoutResult,
    textTopLeft: Offset,
    backgroundColor: Color
) {
    // The label background is drawn fully opaque behind the text.
    drawRect(
        color = backgroundColor.copy(alpha = 1f),
        size = textLayoutResult.size.toSize(),
        topLeft = textTopLeft
    )
    // The text is drawn after the rectangle so it lands on top, and the box has no padding around
    // it.
    drawText(textLayoutResult, topLeft = textTopLeft)
}
