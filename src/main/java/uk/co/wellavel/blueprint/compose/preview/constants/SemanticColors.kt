/*
 * Assigns the blueprint background and accent roles to entries from PrimitiveColors.
 */
package uk.co.wellavel.blueprint.compose.preview.constants

object SemanticColors {
    val BlueprintBackground = PrimitiveColors.PrussianBlue
    val BlueprintAccent = PrimitiveColors.White
}
