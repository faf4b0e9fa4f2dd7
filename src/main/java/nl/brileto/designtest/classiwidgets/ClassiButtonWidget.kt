/*
 * Shows a button that opens a link and can be gated on validation. When needsValidation is set and
 * the delegate reports an invalid widget, the button is drawn at half alpha with a click listener
 * that does nothing. onMessage reacts to validator updates and asks for a redraw only when the
 * validity answer changes. onPreloading reports the button's link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.classi_button_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonWidget
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class ClassiButtonWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {

    val data = DataStructureClassiButtonWidget(obj)


    /**
     * Returns the button's single link as the only item to preload.
     */
    override fun onPreloading(): List<Link> = listOf(data.link)

    override fun configureView(view: View) {


        view.findViewById<TextView>(R.id.title).text = data.title

        //If this button should be linked to a validation and if this validation is in an unknown or incorrect state
        if(data.needsValidation && delegate!!.thereIsAnInvalidWidget()){
            //make this button look unclickable
            view.title.setAppTextColor(AppColor.textColor(this).setAlpha(0.5))
            view.setAppColor(AppColor.backgroundColor(this).setAlpha(0.5))

            // The empty listener replaces any listener set by an earlier valid pass, so a
            // greyed-out button can't still open the link.
            view.setOnClickListener {
            }
        } else {

            view.title.setAppTextColor(AppColor.textColor(this))
            view.setAppColor(AppColor.backgroundColor(this))

            view.setOnClickListener {
                openLink(data.link)
            }
        }

    }

    /**
     * Null until the first validator update, so that first update always requests a redraw. After
     * that, redraws happen only when the state flips between true and false.
     */
    private var lastState: Boolean? = null
    override fun onMessage(message: WidgetMessage) {
        when(message.type){
            WidgetMessage.Type.VALIDATORUPDATE -> {
                // Buttons not tied to validation ignore the update and never redraw because of it.
                if(data.needsValidation){
                    val newState = delegate!!.thereIsAnInvalidWidget()
                    if(lastState != newState){
                        lastState = newState
                        request_redraw()
                    }

                }
            }
            else -> {}
        }
    }


    override fun viewResourceIdentifier() = R.layout.classi_button_widget


}
