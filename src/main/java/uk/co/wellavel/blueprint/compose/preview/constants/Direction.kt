/*
 * Four screen directions that createArrowPath uses to choose which way an arrowhead points.
 */
package uk.co.wellavel.blueprint.compose.preview.constants

enum class Direction {
    Left,
    Top,
    Right,
    Bottom
}
