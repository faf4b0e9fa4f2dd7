package nl.brileto.designtest

import android.app.Activity
import android.view.View

import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.DialogManager

// new_link is the link after the fragment's link interceptor
internal class PageFragmentWidgetRequestsNavigationToLinkClosure(
        private val link: Link,
        private val widget: Widget,
        private val new_link: Link,
        private val fragment: PageFragment): ((Activity, View) -> Unit) {

    override fun invoke(activity: Activity, view: View) {
        if (link.shouldCloseKeyboard()) {
            activity.hideKeyboard()
        }
        // A widget in a popup closes the popup, unless its link belongs to it
        if (link.shouldCloseBottomSheet()) {
            DialogManager.closeIfBottomSheet()
        }
        ActionHandler.widgetRequestsNavigationToLink(widget, new_link, fragment, activity)
    }
}
