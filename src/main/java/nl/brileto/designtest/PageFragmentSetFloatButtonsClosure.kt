/*
 * Sets up the page's bottom floating button from the first entry in page.floatButton. A multi-link
 * with one to four items becomes a speed dial menu, and each of its actions navigates to its own
 * item's link. Any other link shows a single tinted button that navigates to that link. With no
 * float button, both views are hidden. All navigation goes through
 * fragment.widgetRequestsNavigationToLinkWithoutWidget with isActionLink false.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView

import nl.brileto.designtest.extensions.createNewRandomId
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor

internal class PageFragmentSetFloatButtonsClosure(
        private val page: Page,
        private val contrastColor: Int,
        private val activity: Activity,
        private val fragment: PageFragment): ((Activity, View) -> Unit) {

    /**
     * callbackActivity is unused; icons are drawn with the activity given to the constructor.
     */
    override fun invoke(callbackActivity: Activity, view: View) {
        // Only the first float button is used; any later entries are ignored.
        val first_float = page.floatButton.firstOrNull()
        val first_fab = view.findViewById<FloatingActionButton>(R.id.bottom_float_button_home)
        val actions_fab = view.findViewById<SpeedDialView>(R.id.bottom_float_button_menu)
        if (first_float != null) {
            val link = first_float.link
            // A multi-link with a few items is shown as a speed dial menu
            if (link.equalsType(Link.Types.MultiLink) && link.items.size < 5 && link.items.size > 0) {
                first_fab.hide()
                actions_fab.show()
                // Each item gets a fresh id so the selection listener can map a tapped action back
                // to its item.
                val menu_items = link.items.map { item ->
                    val actionId = actions_fab.createNewRandomId()
                    actionId to item
                }
                actions_fab.setMainFabOpenedBackgroundColor(contrastColor)
                actions_fab.setMainFabClosedBackgroundColor(AppColor.white().toInt())
                // When open, the menu shows a white icon on the contrast color; when closed, a
                // black icon on white.
                actions_fab.setMainFabOpenedDrawable(IconFactory.getDrawable(activity, first_float.icon, 40, AppColor.white()))
                actions_fab.setMainFabClosedDrawable(IconFactory.getDrawable(activity, first_float.icon, 40, AppColor.black()))

                // The listener scans every pair for the tapped id; returning false tells the speed
                // dial library to close the menu after a selection.
                actions_fab.setOnActionSelectedListener { action ->
                    menu_items.forEach { pair ->
                        val id = pair.first
                        val item = pair.second
                        if (id == action.id) {
                            fragment.widgetRequestsNavigationToLinkWithoutWidget(
                                    item.link,
                                    isActionLink = false)
                        }
                    }
                    false
                }
                // Earlier action items are removed before the new ones are added, so calling
                // invoke again does not stack duplicate entries.
                actions_fab.actionItems.forEach { actions_fab.removeActionItem(it) }
                menu_items.forEach { pair ->
                    val id = pair.first
                    val item = pair.second
                    // Menu entries use a smaller 20 size grey icon, while the main button uses 40.
                    val icon = IconFactory.getDrawable(activity, item.icon, 20, AppColor.grey())
                    val actionItem = SpeedDialActionItem.Builder(id, icon)
                            .setLabel(item.title)
                            .create()
                    actions_fab.addActionItem(actionItem)
                }

            } else {
                actions_fab.hide()
                first_fab.show()

                val icon = IconFactory.getDrawable(activity, first_float.icon, 40, AppColor.white())
                // The single button is tinted with the contrast color and gets a white ripple and
                // a white icon.
                first_fab.backgroundTintList = ColorStateList.valueOf(contrastColor)
                first_fab.rippleColor = AppColor.white().toInt()
                first_fab.setImageDrawable(icon)

                first_fab.setOnClickListener {
                    fragment.widgetRequestsNavigationToLinkWithoutWidget(
                            first_float.link,
                            isActionLink = false)
                }
            }
        } else {
            // With no float button on the page, both the single button and the menu are hidden.
            first_fab.hide()
            actions_fab.hide()
        }
    }
}
