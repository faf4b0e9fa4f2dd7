/*
 * Passes the whole edited text to the style's search query callback after each change; the other
 * TextWatcher events do nothing.
 */
package nl.brileto.designtest

import android.text.Editable
import android.text.TextWatcher

class SearchQueryWatcher(private val style: MenuControllerData) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        style.searchQueryCallbackHolder?.onAction(s.toString())
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

}
