/*
 * Draws a rounded button whose colors follow data.theme and whose enabled look depends on
 * validation. When data.needsValidation is set and the delegate reports an invalid widget, the
 * button gets half-alpha colors and a click listener that does nothing. Otherwise it gets full
 * colors and a ripple, and a tap opens data.link. onMessage re-asks the delegate on each validator
 * update and requests a redraw only when the answer differs from lastState, so redraws happen just
 * when validity flips.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiButtonWidget
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setRippleWithDrawable
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class EiButtonWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiButtonWidget(obj)
    /**
     * This starts as null, so the first VALIDATORUPDATE always differs from it (null != true or
     * false) and always triggers a redraw.
     */
    private var lastState: Boolean? = null

    override fun onPreloading(): List<Link> = listOf(data.link)

    override fun configureView(view: View) {
        preloadLink(data.link)

        view.findViewById<TextView>(R.id.text).text = data.title

        val style = data.title_style(this)
        view.findViewById<TextView>(R.id.text).setWidgetStyle(style)

        val buttonTextColor: AppColor
        val buttonBackgroundColor: AppColor
        // Only the exact string "dark" selects a contrast-colored button with white text. Any
        // other value falls through to the light branch.
        if (data.theme == "dark") {
            buttonBackgroundColor = AppColor.contrastColor(this)
            buttonTextColor = AppColor.white()
        } else {
            buttonBackgroundColor = AppColor.white().makeDarker(-0.05f)
            buttonTextColor = AppColor.textColor(this)
        }

        // RoundRectShape takes eight radii, an x/y pair for each of the four corners. Setting all
        // of them to 20f gives uniform corners in raw pixels, with no dp conversion.
        val corners = FloatArray(8)
        for (i in 0..7) {
            corners[i] = 20f
        }

        // The && short-circuits, so the delegate is only queried when validation is needed. When
        // it is needed, delegate!! throws if the delegate is null.
        if (data.needsValidation && delegate!!.thereIsAnInvalidWidget()) {
            // Disabled while another widget is invalid.
            view.setOnClickListener {

            }
            val shape = ShapeDrawable(RoundRectShape(corners, null, null))
            shape.paint.color = buttonBackgroundColor.halfAlpha().toInt()
            view.findViewById<LinearLayout>(R.id.button).background = shape

            view.setBackgroundColor(AppColor.backgroundColor(this).toInt())

            view.findViewById<TextView>(R.id.text).setTextColor(buttonTextColor.halfAlpha().toInt())
        } else {

            val shape = ShapeDrawable(RoundRectShape(corners, null, null))
            shape.paint.color = buttonBackgroundColor.toInt()

            // The ripple drawn over the button uses the inverse of the button's background color.
            view.findViewById<LinearLayout>(R.id.button)
                    .setRippleWithDrawable(shape, buttonBackgroundColor.inverseColor())

            view.setOnClickListener {
                openLink(data.link)
            }

            // A defined link gets setRipple on the whole row. An undefined link gets the plain
            // background color instead.
            if (data.link.isDefined()) {
                view.setRipple(this)
            } else {
                view.setBackgroundColor(AppColor.backgroundColor(this).toInt())
            }

            view.findViewById<TextView>(R.id.text).setTextColor(buttonTextColor.toInt())
        }
    }

    override fun onMessage(message: WidgetMessage) {
        // When a validator updates, we see if we need to redraw.
        if (message.type == WidgetMessage.Type.VALIDATORUPDATE && data.needsValidation) {
            // This is the same delegate query that configureView uses, so the stored state matches
            // what the next draw will show.
            val state = delegate!!.thereIsAnInvalidWidget()

            if (lastState != state) {
                lastState = state
                request_redraw()
            }
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_button_widget
    }
}
