/*
 * Builds a filled triangular arrowhead as a closed Path of three points around the tip, sized from
 * the line length and turned by Direction.
 */
package uk.co.wellavel.blueprint.compose.preview.grid.utils

import androidx.compose.ui.graphics.Path
import uk.co.wellavel.blueprint.compose.preview.constants.Direction
import androidx.compose.ui.geometry.Offset
import kotlin.math.min

/**
 * Creates a [Path] pointing to [tip] which triangle characteristics are dependant on the passed
 * [direction] and the passed [lengthOfLine].
 *
 * The arrowhead is added to [path], which defaults to a new [Path].
 */
fun createArrowPath(
    direction: Direction,
    tip: Offset,
    lengthOfLine: Float,
    path: Path = Path()
): Path {
    // The arrowhead scales with the line length, up to a fixed maximum size
    val hypotenuseLength = min(lengthOfLine * .2f, 15f)
    // Example: a 40px line gives hypotenuseLength 8 and baseLength 6, and from 75px on both are
    // capped at 15 and 10.
    val baseLength = min(lengthOfLine * .15f, 10f)

    path.run {
        moveTo(tip.x, tip.y)
        // Both base corners sit hypotenuseLength behind the tip and baseLength to either side, so
        // the base is 2 × baseLength wide. Screen y grows downward, which is why Top adds to y.
        when (direction) {
            Direction.Left -> {
                lineTo(tip.x + hypotenuseLength, tip.y - baseLength)
                lineTo(tip.x + hypotenuseLength, tip.y + baseLength)
            }

            Direction.Top -> {
                lineTo(tip.x + baseLength, tip.y + hypotenuseLength)
                lineTo(tip.x - baseLength, tip.y + hypotenuseLength)
            }

            Direction.Right -> {
                lineTo(tip.x - hypotenuseLength, tip.y - baseLength)
                lineTo(tip.x - hypotenuseLength, tip.y + baseLength)
            }

            Direction.Bottom -> {
                lineTo(tip.x + baseLength, tip.y - hypotenuseLength)
                lineTo(tip.x - baseLength, tip.y - hypotenuseLength)
            }
        }
        lineTo(tip.x, tip.y)
        close()
    }
    // The Path that was passed in is the one returned, so several arrowheads can be collected into
    // one Path.
    return path
}
