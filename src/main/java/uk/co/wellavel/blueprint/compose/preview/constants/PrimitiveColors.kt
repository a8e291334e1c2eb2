/*
 * Raw named colour values that SemanticColors assigns to blueprint roles.
 */
package uk.co.wellavel.blueprint.compose.preview.constants

import androidx.compose.ui.graphics.Color

object PrimitiveColors {
    val PrussianBlue = Color(0xFF003153)
    val White = Color.White
}
