/*
 * Example: an Activity that shows a title, a picture-sized box and a button on a blueprint, each
 * tagged with blueprintId so that the preview draws the dimension lines between them.
 */
package uk.co.wellavel.blueprint.compose.preview.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uk.co.wellavel.blueprint.compose.preview.preview.BlueprintPreview
import uk.co.wellavel.blueprint.compose.preview.preview.blueprintId

class ExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The 16 dp grid size is passed on to the grid, and the three tagged items composed
            // inside become the preview's items.
            BlueprintPreview(gridSize = 16.dp) {
                // The 48 dp gaps stack the title, picture and button one above the next, and
                // centring gives them a shared horizontal span, so each lies directly above the
                // next.
                Column(
                    modifier = Modifier.fillMaxSize().padding(32.dp),
                    verticalArrangement = Arrangement.spacedBy(48.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // blueprintId comes first in each chain, so the tagged bounds cover the whole
                    // item, including the button's padding.
                    BasicText("Blueprint", Modifier.blueprintId("title"), TextStyle(Color.White, 24.sp))
                    Box(Modifier.blueprintId("picture").size(160.dp, 100.dp).background(Color.LightGray))
                    // Padding after background puts the 16 dp by 8 dp inset inside the coloured
                    // area, so the button's item size is the text's size plus that padding.
                    Box(
                        modifier = Modifier.blueprintId("button").background(Color(0xFFE07A1F)).padding(16.dp, 8.dp),
                    ) {
                        // The label has no blueprintId, so it is drawn but not measured as an
                        // item.
                        BasicText("Button", style = TextStyle(Color.Black, 16.sp))
                    }
                }
            }
        }
    }
}
