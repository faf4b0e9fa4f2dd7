/*
 * Navigates to a link on behalf of the page rather than a widget, closing the keyboard first when
 * the link asks for it.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.structure.Link

internal class PageFragmentWidgetRequestsNavigationToLinkWithoutWidgetClosure(
        private val link: Link,
        private val fragment: PageFragment): ((Activity, View) -> Unit) {

    override fun invoke(activity: Activity, view: View) {
        if (link.shouldCloseKeyboard()) {
            activity.hideKeyboard()
        }
        // Passes null as the widget. Unlike the widget variant, it never closes a bottom sheet.
        ActionHandler.widgetRequestsNavigationToLink(null, link, fragment, activity)
    }
}
