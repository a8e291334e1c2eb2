/*
 * Builds the dimension lines drawn between preview items, and from items to the screen edges.
 * Items with a non-positive width or height are dropped first. Each remaining item is then taken
 * in map order: it gets a vertical line to every item found directly above or below it, then a
 * horizontal line to every item directly left or right of it, then lines to the parent edges on
 * sides with no neighbour. All passes share completedBlueprintLines, which is both the result and
 * the record used to push a new line aside by lineSpacingOffset when it would lie on an earlier
 * line. A line is kept only if it crosses no other item, apart from the items it joins and items
 * that contain the current one.
 */
package uk.co.wellavel.blueprint.compose.preview.grid.logic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import uk.co.wellavel.blueprint.compose.preview.constants.Direction
import uk.co.wellavel.blueprint.compose.preview.grid.BlueprintLine
import uk.co.wellavel.blueprint.compose.preview.items.BlueprintItemData

internal fun calculateBlueprintLines(
    blueprintItems: Map<String, BlueprintItemData>,
    screenSize: Size,
    lineSpacingOffset: Float = 40f,
): List<BlueprintLine> {
    // Zero or negative sizes are filtered out, so such items neither receive lines nor block the
    // lines of others; an empty map, or one holding only such items, returns an empty list.
    val validBlueprintItems = blueprintItems.filterValues { it.size.width > 0 && it.size.height > 0 }

    // Lines are appended in the order they are accepted, so lines made for earlier items decide
    // how far later ones are shifted, and the result depends on the map's iteration order.
    val completedBlueprintLines = mutableListOf<BlueprintLine>()

    // Item ids are stored as unordered sets, so the pair {A, B} equals {B, A}, and each pair of
    // items is joined at most once per axis, whichever of the two is visited first.
    val connectedHorizontalPairs = mutableSetOf<Set<String>>()
    val connectedVerticalPairs = mutableSetOf<Set<String>>()

    validBlueprintItems.forEach { (_, current) ->
        validBlueprintItems.values
            .filter { it != current }
            .filter { current.isDirectlyAbove(it) || current.isDirectlyBelow(it) }
            .forEach { other ->
                val isAbove = current.isDirectlyAbove(other)
                val itemPair = setOf(current.id, other.id)

                if (itemPair in connectedVerticalPairs) return@forEach
                // The pair is recorded before the obstacle test below, so if its line is rejected
                // the pair is not tried again when the other item becomes current.
                connectedVerticalPairs.add(itemPair)

                val overlapStartX = maxOf(current.position.x, other.position.x)
                val overlapEndX = minOf(
                    current.position.x + current.size.width,
                    other.position.x + other.size.width
                )

                // The line runs down the middle of the shared horizontal span; for example,
                // current at x 0 with width 100 and other at x 50 with width 100 overlap from 50
                // to 100, giving x 75.
                val baseVerticalLineX = (overlapStartX + overlapEndX) / 2

                val baseStart = Offset(
                    x = baseVerticalLineX,
                    y = current.position.y + if (isAbove) current.size.height else 0f
                )
                val baseEnd = Offset(
                    x = baseVerticalLineX,
                    y = other.position.y + if (isAbove) 0f else other.size.height
                )
                val baseLine = BlueprintLine(start = baseStart, end = baseEnd)

                // An unshifted line that is already in the list is skipped, so the same segment is
                // not added twice.
                if (baseLine in completedBlueprintLines) return@forEach

                var verticalLineX = baseVerticalLineX

                // Shift the line aside for every existing line it would run along
                fun overlaps() = completedBlueprintLines
                    .filter {
                        // Counts earlier vertical lines at exactly this x whose y range reaches
                        // into the span between the two items' top edges (their position.y
                        // values).
                        it.isVertical &&
                                it.start.x == verticalLineX &&
                                maxOf(it.start.y, it.end.y) > minOf(
                            current.position.y,
                            other.position.y
                        ) &&
                                minOf(it.start.y, it.end.y) < maxOf(
                            current.position.y,
                            other.position.y
                        )
                    }

                do {
                    // Each matching line pushes this one further right; for example, two matches
                    // move it by 2 × 40 = 80 with the default spacing. Lines at the new x push it
                    // on in turn.
                    val shift = overlaps().size * lineSpacingOffset
                    verticalLineX += shift
                } while (shift != 0f)

                val lineStart = Offset(
                    x = verticalLineX,
                    y = current.position.y + if (isAbove) current.size.height else 0f
                )
                val lineEnd = Offset(
                    x = verticalLineX,
                    y = other.position.y + if (isAbove) 0f else other.size.height
                )

                val blueprintLine = BlueprintLine(start = lineStart, end = lineEnd)
                // Obstacles are all other items except the two being joined and any item whose
                // contains(current) is true, so a container of current does not block lines drawn
                // inside it.
                val obstacles =
                    validBlueprintItems.filterValues { it != current && it != other && !it.contains(current) }

                // A line that intersects any obstacle is dropped rather than rerouted.
                if (obstacles.values.none { blueprintLine.intersects(it) }) {
                    completedBlueprintLines.add(blueprintLine)
                }
            }

        // Mirrors the vertical pass on the other axis: y is centred on the shared vertical span
        // and shifted downward when earlier horizontal lines sit at the same y.
        validBlueprintItems.values
            .filter { it != current }
            .filter { current.isDirectlyLeftOf(it) || current.isDirectlyRightOf(it) }
            .forEach { other ->
                val isLeft = current.isDirectlyLeftOf(other)
                val itemPair = setOf(current.id, other.id)

                if (itemPair in connectedHorizontalPairs) return@forEach
                connectedHorizontalPairs.add(itemPair)
                val overlapStartY = maxOf(current.position.y, other.position.y)
                val overlapEndY = minOf(
                    current.position.y + current.size.height,
                    other.position.y + other.size.height
                )

                // For example, current at y 100 with height 60 and other at y 120 with height 80
                // share 120 to 160, giving y 140.
                val baseHorizontalLineY = (overlapStartY + overlapEndY) / 2

                // When current is left of other, the line spans from current's right edge to
                // other's left edge; otherwise it spans from current's left edge to other's right
                // edge.
                val baseStart = Offset(
                    x = current.position.x + if (isLeft) current.size.width else 0f,
                    y = baseHorizontalLineY
                )
                val baseEnd = Offset(
                    x = other.position.x + if (isLeft) 0f else other.size.width,
                    y = baseHorizontalLineY
                )
                val baseLine = BlueprintLine(start = baseStart, end = baseEnd)

                if (baseLine in completedBlueprintLines) return@forEach

                var horizontalLineY = baseHorizontalLineY

                fun overlaps() = completedBlueprintLines
                    .filter {
                        it.isHorizontal &&
                                it.start.y == horizontalLineY &&
                                maxOf(it.start.x, it.end.x) > minOf(
                            current.position.x,
                            other.position.x
                        ) &&
                                minOf(it.start.x, it.end.x) < maxOf(
                            current.position.x,
                            other.position.x
                        )
                    }

                do {
                    // The downward shift is the count of matching horizontal lines times
                    // lineSpacingOffset.
                    val shift = overlaps().size * lineSpacingOffset
                    horizontalLineY += shift
                } while (shift != 0f)

                val lineStart = Offset(
                    x = current.position.x + if (isLeft) current.size.width else 0f,
                    y = horizontalLineY
                )
                val lineEnd = Offset(
                    x = other.position.x + if (isLeft) 0f else other.size.width,
                    y = horizontalLineY
                )

                val blueprintLine = BlueprintLine(start = lineStart, end = lineEnd)
                val obstacles =
                    validBlueprintItems.filterValues { it != current && it != other && !it.contains(current) }

                if (obstacles.values.none { blueprintLine.intersects(it) }) {
                    completedBlueprintLines.add(blueprintLine)
                }
            }

        // Connect to the parent's edge on each side that has no neighbouring item
        if (validBlueprintItems.values.none { current.isDirectlyRightOf(it) } && current.parentConnectionConfig.shouldConnectParent(
                Direction.Left
            )
        ) {
            // Runs only when no item has current directly right of it, meaning nothing lies to
            // current's left, and the config allows Left. The line starts at the vertical middle
            // (for example, y 200 with height 50 gives 225) and runs from current's left edge to x
            // 0.
            var horizontalLineY = current.position.y + current.size.height / 2

            // Collisions are measured over the span from x 0 to current's left edge.
            fun overlaps() = completedBlueprintLines
                .filter {
                    it.isHorizontal &&
                            it.start.y == horizontalLineY &&
                            maxOf(it.start.x, it.end.x) > minOf(
                        0f,
                        current.position.x
                    ) &&
                            minOf(it.start.x, it.end.x) < maxOf(
                        0f,
                        current.position.x
                    )
                }

            do {
                val shift = overlaps().size * lineSpacingOffset
                horizontalLineY += shift
            } while (shift != 0f)

            val blueprintLine = BlueprintLine(
                start = Offset(current.position.x, horizontalLineY),
                end = Offset(0f, horizontalLineY)
            )
            // Here only current and the items containing it are excluded, so any other item lying
            // between current and the edge blocks the line.
            val obstacles =
                validBlueprintItems.filterValues { it != current && !it.contains(current) }

            if (obstacles.values.none { blueprintLine.intersects(it) }) {
                completedBlueprintLines.add(blueprintLine)
            }
        }
        if (validBlueprintItems.values.none { current.isDirectlyBelow(it) } && current.parentConnectionConfig.shouldConnectParent(
                Direction.Top
            )
        ) {
            // Top edge: taken when no item has current directly below it and Top is allowed. The
            // line runs from the horizontal middle of current's top edge up to y 0, shifted right
            // on collisions.
            var verticalLineX = current.position.x + current.size.width / 2

            fun overlaps() = completedBlueprintLines
                .filter {
                    it.isVertical &&
                            it.start.x == verticalLineX &&
                            maxOf(it.start.y, it.end.y) > minOf(
                        0f,
                        current.position.y
                    ) &&
                            minOf(it.start.y, it.end.y) < maxOf(
                        0f,
                        current.position.y
                    )
                }

            do {
                val shift = overlaps().size * lineSpacingOffset
                verticalLineX += shift
            } while (shift != 0f)

            val blueprintLine = BlueprintLine(
                start = Offset(verticalLineX, current.position.y),
                end = Offset(verticalLineX, 0f)
            )

            val obstacles =
                validBlueprintItems.filterValues { it != current && !it.contains(current) }

            if (obstacles.values.none { blueprintLine.intersects(it) }) {
                completedBlueprintLines.add(blueprintLine)
            }
        }
        if (validBlueprintItems.values.none { current.isDirectlyLeftOf(it) } && current.parentConnectionConfig.shouldConnectParent(
                Direction.Right
            )
        ) {
            // Right edge: taken when no item lies directly right of current and Right is allowed.
            // The line runs from current's right edge to screenSize.width at the vertical middle.
            var horizontalLineY = current.position.y + current.size.height / 2

            fun overlaps() = completedBlueprintLines
                .filter {
                    it.isHorizontal &&
                            it.start.y == horizontalLineY &&
                            maxOf(it.start.x, it.end.x) > minOf(
                        current.position.x + current.size.width,
                        screenSize.width
                    ) &&
                            minOf(it.start.x, it.end.x) < maxOf(
                        current.position.x + current.size.width,
                        screenSize.width
                    )
                }

            do {
                val shift = overlaps().size * lineSpacingOffset
                horizontalLineY += shift
            } while (shift != 0f)

            val blueprintLine = BlueprintLine(
                start = Offset(current.position.x + current.size.width, horizontalLineY),
                end = Offset(screenSize.width, horizontalLineY)
            )
            val obstacles =
                validBlueprintItems.filterValues { it != current && !it.contains(current) }

            if (obstacles.values.none { blueprintLine.intersects(it) }) {
                completedBlueprintLines.add(blueprintLine)
            }
        }
        if (validBlueprintItems.values.none { current.isDirectlyAbove(it) } && current.parentConnectionConfig.shouldConnectParent(
                Direction.Bottom
            )
        ) {
            // Bottom edge: taken when no item lies directly below current and Bottom is allowed.
            // The line runs from current's bottom edge to screenSize.height, so screenSize must
            // use the same coordinate space as the item positions.
            var verticalLineX = current.position.x + current.size.width / 2

            fun overlaps() = completedBlueprintLines
                .filter {
                    it.isVertical &&
                            it.start.x == verticalLineX &&
                            maxOf(it.start.y, it.end.y) > minOf(
                        current.position.y + current.size.height,
                        screenSize.height
                    ) &&
                            minOf(it.start.y, it.end.y) < maxOf(
                        current.position.y + current.size.height,
                        screenSize.height
                    )
                }

            do {
                val shift = overlaps().size * lineSpacingOffset
                verticalLineX += shift
            } while (shift != 0f)

            val blueprintLine = BlueprintLine(
                start = Offset(verticalLineX, current.position.y + current.size.height),
                end = Offset(verticalLineX, screenSize.height)
            )
            val obstacles =
                validBlueprintItems.filterValues { it != current && !it.contains(current) }

            if (obstacles.values.none { blueprintLine.intersects(it) }) {
                completedBlueprintLines.add(blueprintLine)
            }
        }
    }
    // For each item, the list holds its vertical neighbour lines, then its horizontal neighbour
    // lines, then its parent lines in Left, Top, Right, Bottom order.
    return completedBlueprintLines
}
