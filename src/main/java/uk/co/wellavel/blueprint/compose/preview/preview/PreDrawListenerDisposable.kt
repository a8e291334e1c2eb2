/*
 * Compose disposal handle that removes a pre-draw listener from the view's tree observer when the
 * effect is disposed.
 */
package uk.co.wellavel.blueprint.compose.preview.preview

import android.view.View
import android.view.ViewTreeObserver

import androidx.compose.runtime.DisposableEffectResult

public class PreDrawListenerDisposable(
    private val view: View,
    private val listener: ViewTreeObserver.OnPreDrawListener,
) : DisposableEffectResult {
    override fun dispose() {
        view.viewTreeObserver.removeOnPreDrawListener(listener)
    }
}
