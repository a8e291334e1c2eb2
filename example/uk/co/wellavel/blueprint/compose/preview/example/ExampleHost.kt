/*
 * Starts ExampleActivity under Robolectric, Android's host here, and saves what it shows as
 * target/example.png. Run it with: mvn -B test -Dtest=ExampleHost
 */
package uk.co.wellavel.blueprint.compose.preview.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {
    @Test
    fun showExample() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
        val view = activity.findViewById<View>(android.R.id.content)!!
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        File("target/example.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
