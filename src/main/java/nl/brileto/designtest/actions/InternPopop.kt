/*
 * Fetches the page behind a link and shows its widgets in a bottom sheet over the current page.
 * run performs the GET, and show builds a title, a LightPageFragment holding the page's widgets
 * inside a ScrollView, and the sheet itself. show also registers that content with the current
 * page before the sheet appears.
 */
package nl.brileto.designtest.actions

import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import nl.brileto.designtest.ActionHandler.DepInjection
import nl.brileto.designtest.ActionHandler.handleOnDone
import nl.brileto.designtest.LightPageFragment
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.DialogManager
import org.json.JSONObject

/** intern-popup: the page behind the link, shown in a bottom sheet over the current page. */
class InternPopop(private val dep: DepInjection) {

    fun run() {
        RestClient.defaultConnection.get(dep.link, FormData(), true, false, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                // The page is looked up in the answer from getClosestNode. A null result is logged
                // and no popup appears.
                val page = Page.findPageObjectInJson(response, dep.getClosestNode())
                if (page != null) {
                    show(page)
                } else {
                    AlmaLog.e(Exception("No page in popup ${dep.link}"))
                }
                // handleOnDone follows every successful answer, even one without a page, but not a
                // failed request, which shows an error dialog instead.
                handleOnDone(dep)
            }

            override fun fail(error: Exception) {
                AlmaLog.client_error(error)
                dep.page_fragment.showErrorDialog(error)
            }
        })
    }

    private fun show(page: Page) {
        val activity = dep.activity
        val fragment = dep.page_fragment
        val padding = activity.convertDpToPixel(16f)

        val holder = LinearLayout(activity)
        holder.orientation = LinearLayout.VERTICAL
        if (dep.link.title.isNotBlank()) {
            holder.addView(TextView(activity).also {
                it.text = dep.link.title
                it.textSize = 18f
                it.setPadding(padding, padding, padding, padding)
            })
        }

        val content = LightPageFragment(activity)
        content.attachPageFragment(fragment)
        // Hidden groups are dropped. Every other group adds itself as an entry before its widgets
        // unless its headerType is "none". For example, groups A (with a header) and B ("none")
        // give A, A's widgets, then B's widgets.
        content.loadWidgets(activity, page.groups.filter { !it.group_hidden }.flatMap { group ->
            (if (group.headerType != "none") listOf(group) else listOf()) + group.widgets
        })
        holder.addView(ScrollView(activity).also { it.addView(content) })

        // The popup's inputs are sent along with the page's forms
        fragment.getPage()?.let {
            it.cleanPopups()
            it.addToPopup(content)
        }

        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(holder)
        DialogManager.registerNewDialog(dialog)
        dialog.show()
    }
}
