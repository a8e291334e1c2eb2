/*
 * Draws a blueprint-style backdrop with four layers: a tinted background, a square grid, the
 * caller's content, and dimension lines with arrowheads and measured labels on top. The container
 * size is tracked through onGloballyPositioned into a state holder and mirrored into a file-wide
 * LRU cache keyed by composite key hash. Because of that cache, a grid composed again at the same
 * position starts from its last size rather than zero. Lines come from calculateBlueprintLines for
 * that size, and each one is paired with a measured label nudged away from other lines. The result
 * is remembered until the items, size or density change, then two canvases draw the grid and the
 * annotations with the content between them.
 */
package uk.co.wellavel.blueprint.compose.preview.grid

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentCompositeKeyHashCode
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.toSize
import java.text.DecimalFormat
import kotlin.math.min
import uk.co.wellavel.blueprint.compose.preview.constants.Direction
import uk.co.wellavel.blueprint.compose.preview.constants.SemanticColors
import uk.co.wellavel.blueprint.compose.preview.grid.logic.calculateBlueprintLines
import uk.co.wellavel.blueprint.compose.preview.grid.utils.createArrowPath
import uk.co.wellavel.blueprint.compose.preview.grid.utils.drawBlueprintLineLabel
import uk.co.wellavel.blueprint.compose.preview.items.BlueprintItemData

/**
 * Shared by every BlueprintGrid. The true access-order flag moves an entry to the end on each read
 * or write, and removeEldestEntry drops the least recently used one once a 51st key is inserted,
 * so at most 50 sizes are kept.
 */
private val staticGridSizeCache = object : LinkedHashMap<Long, Size>(50, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, Size>): Boolean {
        return size > 50
    }
}

/**
 * Alpha scales the opacity of the background, the grid and the annotations alike. Content is
 * placed between the grid and the dimension lines.
 */
@Composable
fun BlueprintGrid(
    gridSize: Dp,
    blueprintItems: Map<String, BlueprintItemData>,
    alpha: Float = 1f,
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    // The cell edge is converted to pixels at the current density and used as the grid step.
    val gridSizePx = with(density) { gridSize.toPx() }

    val textMeasurer = rememberTextMeasurer()
    // The pattern drops trailing zeros and keeps at most two decimals, so 123.456 becomes "123.46"
    // and 10.0 becomes "10".
    val decimalFormat = remember { DecimalFormat("0.##") }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(SemanticColors.BlueprintBackground.copy(alpha = alpha))
    ) {
        // This hashes the position in the composition, so the same call site yields the same cache
        // key across recompositions.
        val compositeKey = currentCompositeKeyHashCode // Stable key for caching
        // Seeding from the cache lets the first frame draw with the last known size. With no entry
        // it starts at Size.Zero, and lines are computed for an empty container until layout
        // reports a size.
        val containerSize = remember { mutableStateOf<Size>(staticGridSizeCache[compositeKey] ?: Size.Zero) }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .onGloballyPositioned { layoutCoordinates ->
                    if (layoutCoordinates.size.width > 200 && layoutCoordinates.size.height > 200) {
                        // Only sizes above 200 px in both dimensions are accepted, so a smaller
                        // measurement never overwrites the state or the cache. State and cache are
                        // written together, and only when the size actually changes.
                        val newSize = layoutCoordinates.size.toSize()
                        if (containerSize.value != newSize) {
                            containerSize.value = newSize
                            staticGridSizeCache[compositeKey] = newSize
                        }
                    }
                }
        ) {
            // Reading the state here ties the label computation below to size changes.
            val currentContainerSize = containerSize.value

            // Lines and label layouts are recomputed only when the items, container size,
            // measurer, density or font scale change. An empty map skips calculateBlueprintLines
            // entirely.
            val blueprintLinesWithLabels = remember(
                blueprintItems, currentContainerSize, textMeasurer, density.density, density.fontScale
            ) {
                if (blueprintItems.isEmpty()) {
                        emptyList()
                } else {
                    // Use the list from logic directly
                    val linesFromLogic = calculateBlueprintLines( // just calculate the line
                        blueprintItems = blueprintItems,
                        screenSize = currentContainerSize, // Pass current container size
                    )

                    // Each line's pixel length is shown in dp. The font size is 0.15 of the pixel
                    // length capped at 12 sp, so a 40 px line gets 6 sp and any line of 80 px or
                    // more gets 12 sp.
                    linesFromLogic.map { line ->
                            val lengthInDp = with(density) { line.length.toDp() }
                            val textStyle = TextStyle(
                                color = SemanticColors.BlueprintAccent
                            )
                            // Scale font size with line length, capped at 12
                            val textStyleSpec = SpanStyle(
                                fontSize = min(line.length * 0.15f, 12f).sp,
                            )

                            // The label is measured up front so its pixel width and height are
                            // known for placement and collision checks.
                            val textLayoutResult = textMeasurer.measure(
                                text = AnnotatedString(
                                    text = decimalFormat.format(lengthInDp.value),
                                    spanStyle = textStyleSpec
                                ),
                                style = textStyle,
                            )

                            val lineMidPoint = line.midPoint
                            val textWidth = textLayoutResult.size.width
                            val textHeight = textLayoutResult.size.height
                            // A vertical line's label sits 12 px to its right, vertically centred
                            // on the midpoint. A non-vertical line's label is centred horizontally
                            // and sits 3 px below the midpoint.
                            val gapFromLine = 12f

                            // Calculate the PREFERRED position (without collision avoidance yet)
                            val baseTextTopLeft = if (line.isVertical) {
                                lineMidPoint + Offset(gapFromLine, -textHeight / 2f)
                            } else {
                                // Centred below the line
                                lineMidPoint + Offset(-textWidth / 2f, 3f)
                            }

                            val currentTextSize = textLayoutResult.size.toSize()
                            // Start with the base position
                            var finalTextTopLeft = baseTextTopLeft

                            // Check if the *initial* base position collides with any *other* line.
                            val collision = linesFromLogic.any { otherLine ->
                                otherLine != line && otherLine.intersects(
                                    Rect(
                                        finalTextTopLeft,
                                        Offset(
                                            finalTextTopLeft.x + currentTextSize.width,
                                            finalTextTopLeft.y + currentTextSize.height
                                        )
                                    )
                                )
                            }

                            // If it collides, try shifting the label.
                            if (collision) {
                                // This block is reached only when the preferred rectangle crosses
                                // another line. Because the check uses equality, a line equal to
                                // this one is skipped as well.
                                val shiftStep =
                                    10f // Amount to shift each time
                                val maxShiftAttempts = 10 // Limit attempts to prevent infinite loops
                                var bestShiftOffset: Offset? = null

                                // Tries distances of 10, 20 … 100 px along the line's own axis,
                                // the negative direction first: up then down for vertical lines,
                                // left then right otherwise. The first offset whose rectangle
                                // meets no other line wins, so the label moves as little as
                                // possible.
                                for (shiftAmount in 1..maxShiftAttempts) {
                                    val potentialOffsets = if (line.isVertical) {
                                        listOf(
                                            Offset(0f, -shiftAmount * shiftStep), // Up
                                            Offset(0f, shiftAmount * shiftStep) // Down
                                        )
                                    } else {
                                        listOf(
                                            Offset(-shiftAmount * shiftStep, 0f), // Left
                                            Offset(shiftAmount * shiftStep, 0f) // Right
                                        )
                                    }

                                    val validOffset = potentialOffsets.find { offset ->
                                        val testTopLeft = baseTextTopLeft + offset
                                        val testRect = Rect(
                                            testTopLeft,
                                            Offset(
                                                testTopLeft.x + currentTextSize.width,
                                                testTopLeft.y + currentTextSize.height
                                            )
                                        )
                                        // Check collision for this potential position
                                        linesFromLogic.none { otherLine ->
                                            otherLine != line && otherLine.intersects(
                                                testRect
                                            )
                                        }
                                    }

                                    if (validOffset != null) {
                                        bestShiftOffset = validOffset
                                        break // Found a valid position
                                    }
                                }

                                // If a valid shift was found, update the final position
                                if (bestShiftOffset != null) {
                                    // Offsets are added to the preferred position, not
                                    // accumulated. If all twenty candidates collide, the label
                                    // stays at the preferred spot, overlapping a line.
                                    finalTextTopLeft = baseTextTopLeft + bestShiftOffset
                                }
                                // else: keep the original colliding position
                            }

                            // Add the final calculated position (either base or shifted)
                            BlueprintLineWithLabel(
                                line = line,
                                textLayoutResult = textLayoutResult,
                                textTopLeft = finalTextTopLeft // Use the potentially shifted position
                            )
                        }
                    }
                }


            // The grid canvas is drawn before the content so the grid sits behind it.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val rectSize = containerSize.value

                // Three segments run from the top-right corner round to the top-left. The clip
                // fills the path, which closes implicitly, giving the full container rectangle.
                val path = Path().apply {
                    moveTo(rectSize.width, 0f) // Start at top-right
                    lineTo(rectSize.width, rectSize.height) // Move to bottom-right
                    lineTo(0f, rectSize.height) // Move to bottom-left (cut)
                    lineTo(0f, 0f) // Move to top-left (cut)
                }

                clipPath(path) {
                    // Grid lines get half the caller's alpha.
                    val blueprintGridColor = SemanticColors.BlueprintAccent.copy(alpha = alpha * 0.5f)
                    val gridStrokeWidth = 1f

                    // One counter serves as both the y of a horizontal line and the x of a
                    // vertical one. It runs until it reaches width plus height, past either edge,
                    // and the clip hides the overshoot; a 320 by 480 px container with 16 px cells
                    // loops 49 times. The do-while draws at least one pair even at zero size.
                    var x = gridSizePx
                    do {
                        drawLine(
                            color = blueprintGridColor,
                            start = Offset(x = 0f, y = x),
                            end = Offset(x = rectSize.width, y = x),
                            strokeWidth = gridStrokeWidth,
                        )
                        drawLine(
                            color = blueprintGridColor,
                            start = Offset(x = x, y = 0f),
                            end = Offset(x = x, y = rectSize.height),
                            strokeWidth = gridStrokeWidth,
                        )
                        x += gridSizePx
                    } while (x < rectSize.width + rectSize.height)
                }
            }

            // Content is laid out between the two canvases, so the Box stacks it above the grid
            // and below the dimension lines.
            content()
            // Label backgrounds use the background colour without the caller's alpha.
            val composedTextBackgroundColor: Color = SemanticColors.BlueprintBackground

            Canvas(modifier = Modifier.fillMaxSize()) { // Separate canvas for lines and labels
                // Draw each blueprint line with its arrows and label
                val maxStroke = 4f
                val strokeWidthFraction = 0.05f
                // Destructures the line, the measured text and the top-left position, in that
                // order. Stroke width is 5% of the length capped at 4 px, so a 40 px line is 2 px
                // wide and lines of 80 px or more are 4 px wide.
                blueprintLinesWithLabels.forEach { (line, textLayoutResult, textTopLeft) ->

                    val strokeWidth = min(maxStroke, (line.length * strokeWidthFraction))
                    // Draw the blueprint line
                    drawLine(
                        color = SemanticColors.BlueprintAccent.copy(alpha = alpha),
                        start = line.start,
                        end = line.end,
                        strokeWidth = strokeWidth,
                    )
                    // Arrowheads go at both ends. On a vertical line the endpoint with the smaller
                    // y gets the top arrow and the other gets the bottom one, whichever way the
                    // line was stored, and horizontal lines do the same with x. A line that is
                    // neither vertical nor horizontal gets no arrows but still gets its line and
                    // label.
                    if (line.isVertical) {
                        val lineStartPoint = if (line.start.y < line.end.y) line.start else line.end
                        val topPath = createArrowPath(
                            direction = Direction.Top,
                            tip = lineStartPoint,
                            lengthOfLine = line.length,
                        )
                        drawOutline(
                            outline = Outline.Generic(topPath),
                            color = SemanticColors.BlueprintAccent.copy(alpha = alpha),
                        )
                        val lineEndPoint = if (line.start.y < line.end.y) line.end else line.start
                        val bottomPath = createArrowPath(
                            direction = Direction.Bottom,
                            tip = lineEndPoint,
                            lengthOfLine = line.length,
                        )
                        drawOutline(
                            outline = Outline.Generic(bottomPath),
                            color = SemanticColors.BlueprintAccent.copy(alpha = alpha),
                        )
                    } else if (line.isHorizontal) {
                        val lineStartPoint = if (line.start.x < line.end.x) line.start else line.end
                        val leftPath = createArrowPath(
                            direction = Direction.Left,
                            tip = lineStartPoint,
                            lengthOfLine = line.length,
                        )
                        drawOutline(
                            outline = Outline.Generic(leftPath),
                            color = SemanticColors.BlueprintAccent.copy(alpha = alpha),
                        )
                        val lineEndPoint = if (line.start.x < line.end.x) line.end else line.start
                        val rightPath = createArrowPath(
                            direction = Direction.Right,
                            tip = lineEndPoint,
                            lengthOfLine = line.length,
                        )
                        drawOutline(
                            outline = Outline.Generic(rightPath),
                            color = SemanticColors.BlueprintAccent.copy(alpha = alpha),
                        )
                    }

                    // Each label is drawn after its own line and arrows, so it covers them. Lines
                    // drawn later can still draw over earlier labels.
                    drawBlueprintLineLabel( // Call the external helper function
                        textLayoutResult = textLayoutResult,
                        textTopLeft = textTopLeft,
                        backgroundColor = composedTextBackgroundColor
                    )
                }
            }
        }
    }
}
