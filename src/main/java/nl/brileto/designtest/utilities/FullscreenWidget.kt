/*
 * By default passes the given width and height to layoutParamsSetSize on the view; implementers
 * may override it.
 */
package nl.brileto.designtest.utilities

import android.view.View

import nl.brileto.designtest.extensions.layoutParamsSetSize

interface FullscreenWidget {
    fun onFullscreenResize(width: Int, height: Int, view: View) {
        view.layoutParamsSetSize(width, height)
    }
}
