/*
 * Lays out tappable badges from the button list inside the words container. configureView empties
 * the container, then adds one badge for each button with a non-empty title. Each badge is wrapped
 * in a frame that opens that button's link on tap.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.classi_button_cloud_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonCloudWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.jetbrains.anko.setMargin
import org.json.JSONObject

class ClassiButtonCloudWidget(val obj: JSONObject, parent: Node) : Widget(obj,parent){

    val data = DataStructureClassiButtonCloudWidget(obj)

    override fun configureView(view: View) {
        // Clearing first keeps repeated configureView calls from duplicating badges.
        view.words.removeAllViews()
        // Buttons with an empty title are skipped entirely and get neither a badge nor a click
        // target.
        data.buttons.filter { it.title.isNotEmpty() }.forEach { btn_data ->
            val b = BadgeIcon(view.context, null)
            b.setBorderParticle(btn_data,data.buttons_style(),this)
            val lp = FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            // A 5 dp margin on every side, inside the wrapping frame, keeps each badge apart from
            // its neighbours.
            lp.setMargin(view.context.convertDpToPixel(5f))
            b.layoutParams = lp
            val f = FrameLayout(view.context, null)
            f.addView(b)
            f.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            // The click listener sits on the frame, so the frame's whole area, including the
            // margin around the badge, is the target.
            f.setOnClickListener {
                openLink(btn_data.link)
            }

            view.words.addView(f)
        }


    }

    override fun viewResourceIdentifier() = R.layout.classi_button_cloud_widget


}
