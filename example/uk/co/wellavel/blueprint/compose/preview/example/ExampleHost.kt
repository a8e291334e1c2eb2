/*
 * Starts ExampleActivity under Robolectric, Android's host here, and saves what it shows as
 * target/example.png. Run it with: mvn -B test -Dtest=ExampleHost
 */
package uk.co.wellavel.blueprint.compose.preview.example

import android.graphics.Bitmap
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import uk.co.wellavel.blueprint.compose.preview.grid.drawContent

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {
    @Test
    fun showExample() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val picture = drawContent(activity)
        File("target/example.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
