/*
 * Draws a read-only comment row: a disabled input field that shows data.title as its hint, plus an
 * optional camera icon, all coloured from AppColor relative to the background. Tapping the row
 * opens data.link with its "image" parameter set to "close". Tapping the camera icon opens
 * data.photoLink with "image" set to "open". Both links come from DataStructureEiReactionWidget,
 * and data.link is preloaded each time the view is configured.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiReactionWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.hintTextColor
import org.json.JSONObject

/**
 * This widget contains the EI super app reaction widget.
 */
class EiReactionWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {

    override fun viewResourceIdentifier(): Int = R.layout.ei_input_reaction_widget

    val data: DataStructureEiReactionWidget = DataStructureEiReactionWidget(obj)

    override fun configureView(view: View) {
        //preload link
        preloadLink(data.link)

        // set background
        view.setBackgroundColor(
            AppColor.backgroundColor(this).makeDarker(-0.05f).toInt()
        )

        // style it
        view.findViewById<ImageHolder>(R.id.add_image).setIcon(
            "md-photo-camera",
            20,
            AppColor.textColor(this)
        )
        view.findViewById<TextView>(R.id.input_field).hint = data.title
        // The field is disabled, so nothing can be typed here; the row's click listener opens
        // data.link instead.
        view.findViewById<TextView>(R.id.input_field).isEnabled = false
        view.findViewById<TextView>(R.id.input_field).background = AppColor
            .backgroundColor(this)
            .makeDarker(0.05f)
            .toDrawable()

        view.findViewById<TextView>(R.id.input_field)
            .hintTextColor = AppColor.textColor(this).toInt()

        view.findViewById<TextView>(R.id.input_field).setRoundedBackground(
            AppColor.backgroundColor(this).makeDarker(0.25f),
            AppColor.black(), 0, 10f)

        view.setOnClickListener {
            // The parameter is written into the shared link object before each open, so the value
            // stays in data.link afterwards.
            data.link.parameters["image"] = "close"
            AlmaLog.d(" ${data.link} test")
            openLink(data.link)
        }

        // The icon is visible only when photoLink is defined; the same listener is attached in
        // both branches, so only the visibility differs.
        if(data.photoLink.isDefined()) {
            view.findViewById<ImageHolder>(R.id.add_image).visibility = View.VISIBLE
            view.findViewById<ImageHolder>(R.id.add_image).setOnClickListener {
                data.photoLink.parameters["image"] = "open"
                AlmaLog.d(" ${data.photoLink} test")
                openLink(data.photoLink)
            }
        } else {
            view.findViewById<ImageHolder>(R.id.add_image).visibility = View.GONE
            view.findViewById<ImageHolder>(R.id.add_image).setOnClickListener {
                data.photoLink.parameters["image"] = "open"
                AlmaLog.d(" ${data.photoLink} test")
                openLink(data.photoLink)
            }
        }

    }
}
