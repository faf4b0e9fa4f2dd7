/*
 * Builds a horizontal row of equal-weight buttons. configureView clears the buttons container and
 * inflates one item for each entry of subSet(3). It colours each label and background from that
 * button's own style, falling back to the widget's app colours, and makes each item open its link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.android.synthetic.main.classi_button_row_widget.view.*
import kotlinx.android.synthetic.main.classi_button_row_widget_item.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonRowWidget
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.subSet
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiButtonRowWidget(val obj: JSONObject, parent: Node): Widget(obj, parent){

    val data = DataStructureClassiButtonRowWidget(obj)

    override fun configureView(view: View) {

        view.buttons.apply {
            removeAllViews()
            // Each added layer has weight 1, so this total sets each layer's share of the row. For
            // example, with 3 buttons each takes a third.
            weightSum = data.buttons.size.toFloat()
        }

        data.buttons.subSet(3).forEach { btn ->

            val backgroundColor = btn.obj.optJSONObject("style")?.optColor("background") ?: AppColor.backgroundColor(this)
            val textColor = btn.obj.optJSONObject("style")?.optColor("text_color") ?: AppColor.textColor(this)

            val btnView = view.context.inflate(R.layout.classi_button_row_widget_item)
            btnView.findViewById<TextView>(R.id.label).apply {
                text = btn.title
                setTextColor(textColor.toInt())
            }

            // The icon is always hidden in this row, so only the label shows.
            btnView.icon.visibility = View.GONE

            // The item is wrapped in a frame that carries the background colour, while the click
            // listener stays on the inner item.
            val layer = FrameLayout(view.context)
            btnView.setOnClickListener{
                openLink(btn.link)
            }
            layer.setAppColor(backgroundColor)
            layer.addView(btnView)
            view.buttons.addView(layer)
            // Weight 1 gives every layer an equal share of the weightSum set above.
            layer.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1f)

        }

    }

    override fun viewResourceIdentifier() = R.layout.classi_button_row_widget
}
