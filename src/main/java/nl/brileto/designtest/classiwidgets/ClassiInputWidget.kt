/*
 * Wraps one of seven input particle kinds, chosen by the runtime type of the parsed input.
 * Drawing, clicks, attach/detach and form data are all delegated to that particle. The particle is
 * chosen once at construction and never replaced. If the input type is unrecognised, type is null:
 * the view logs an error and shows "--" as its title, and formData falls back to the base form
 * data.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.classiInput.AddressParticle
import nl.brileto.designtest.classiwidgets.classiInput.CheckboxParticle
import nl.brileto.designtest.classiwidgets.classiInput.DatetimeParticle
import nl.brileto.designtest.classiwidgets.classiInput.PhonenumberParticle
import nl.brileto.designtest.classiwidgets.classiInput.SelectParticle
import nl.brileto.designtest.classiwidgets.classiInput.StopsafterParticle
import nl.brileto.designtest.classiwidgets.classiInput.TextParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputAddressParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCheckboxParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputDatetimeParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputPhonenumberParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputSelectParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputStopsafterParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputTextParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class ClassiInputWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    val data = DataStructureClassiInputWidget(obj)

    /**
     * A null input adds 0, so the hash then equals the base widget's.
     */
    override var contentHash: Int = super.contentHash + (data.input?.hashCode() ?: 0)

    /**
     * Smart casts on data.input pick the particle class. Any other type, or null, yields null
     * rather than throwing.
     */
    val type = when (data.input) {
        is DataStructureClassiInputTextParticle -> TextParticle(this, data.input)
        is DataStructureClassiInputAddressParticle -> AddressParticle(this, data.input)
        is DataStructureClassiInputCheckboxParticle -> CheckboxParticle(this, data.input)
        is DataStructureClassiInputPhonenumberParticle -> PhonenumberParticle(this, data.input)
        is DataStructureClassiInputSelectParticle -> SelectParticle(this, data.input)
        is DataStructureClassiInputDatetimeParticle -> DatetimeParticle(this, data.input)
        is DataStructureClassiInputStopsafterParticle -> StopsafterParticle(this, data.input)
        else -> {
            // generic props, do not crash
            null
        }
    }

    override fun configureView(view: View) {
        customSeparator = Widget.SeparatorSettings.padding()

        type?.let { type ->

            type.drawTitle(view)
            // Clears child views left in the value holder by an earlier bind before the particle
            // draws again.
            view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
            type.drawValue(view)
            // The whole row forwards clicks to the particle.
            view.setOnClickListener { type.onClick(view) }

        } ?: run {
            AlmaLog.e(Exception("Unknown sub widget ${data.input?.javaClass}"))
            view.findViewById<TextView>(R.id.title).text = "--"
        }
    }

    /**
     * The particle's cleanup runs after the base detach logic.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        type?.onDestroy(view)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The particle reloads its state after the base attach logic.
        type?.onReload(view)
    }

    override fun viewResourceIdentifier() = R.layout.classi_input_widget

    override fun formData(): FormData {
        // The particle receives the base form data and returns what is submitted.
        return type?.formData(super.formData()) ?: super.formData()
    }
}
