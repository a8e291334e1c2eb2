/*
 * Compose disposal handle, visible only inside the module, that removes a global layout listener
 * from the view's tree observer on disposal.
 */
package uk.co.wellavel.blueprint.compose.preview.preview

import android.view.View
import android.view.ViewTreeObserver

import androidx.compose.runtime.DisposableEffectResult

internal class GlobalLayoutListenerDisposable(
    private val view: View,
    private val listener: ViewTreeObserver.OnGlobalLayoutListener,
) : DisposableEffectResult {
    override fun dispose() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
