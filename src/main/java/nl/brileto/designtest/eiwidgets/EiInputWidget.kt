/*
 * Wraps one input row whose behaviour depends on the type of its parsed input description, which
 * creates one of seven particle classes or none. The widget then forwards validation, drawing,
 * clicks, attach and detach, and form data to that particle. When no particle matched, it logs an
 * error and shows a placeholder title.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View

import kotlinx.android.synthetic.main.ei_input_widget.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.eiInput.AddressParticle
import nl.brileto.designtest.eiwidgets.eiInput.ButtonParticle
import nl.brileto.designtest.eiwidgets.eiInput.CheckboxParticle
import nl.brileto.designtest.eiwidgets.eiInput.DatetimeParticle
import nl.brileto.designtest.eiwidgets.eiInput.PhonenumberParticle
import nl.brileto.designtest.eiwidgets.eiInput.SelectParticle
import nl.brileto.designtest.eiwidgets.eiInput.TextParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputAddressParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputButtonParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputCheckboxParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputDatetimeParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputPhonenumberParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputSelectParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputTextParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetValidatorInterface
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class EiInputWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent), WidgetValidatorInterface {
  override fun isValid(): Boolean {
    // With no particle there is nothing to check, so the row counts as valid.
    return particle?.isValid() ?: true
  }

  val data = DataStructureEiInputWidget(obj)

  /**
   * Branches are tested in order and the first matching type picks the particle, while any other
   * type, including a null input, yields null.
   */
  val particle = when(data.input) {
    is DataStructureEiInputAddressParticle -> AddressParticle(this, data.input)
    is DataStructureEiInputDatetimeParticle -> DatetimeParticle(this, data.input)
    is DataStructureEiInputPhonenumberParticle -> PhonenumberParticle(this, data.input)
    is DataStructureEiInputSelectParticle -> SelectParticle(this, data.input)
    is DataStructureEiInputCheckboxParticle -> CheckboxParticle(this, data.input)
    is DataStructureEiInputTextParticle -> TextParticle(this, data.input)
    is DataStructureEiInputButtonParticle -> ButtonParticle(this, data.input)
    else -> null
  }

  /**
   * A missing input or particle adds 0 to the hash.
   */
  override var contentHash = super.contentHash + (data.input?.hashCode()?:0) + (particle?.hashCode()?:0)

  override fun viewResourceIdentifier(): Int {
    return R.layout.ei_input_widget
  }

  override fun configureView(view: View) {
    customSeparator = SeparatorSettings.padding()
    val input = particle;
    if (input != null) {
      input.drawTitle(view)

      // Old children are cleared before the particle draws its value, so binding the same view
      // again does not stack copies.
      view.value_holder_linear.removeAllViews()

      input.drawValue(view)
      // Taps anywhere on the row go to the particle captured in input.
      view.setOnClickListener {
        input.onClick(view)
      }

    } else {
      AlmaLog.e(Exception("Unknown sub widget "  + data.input?.javaClass))
      view.title.text = "--"
    }
  }

  override fun onDetach(view: View) {
    super.onDetach(view)
    // The base detach runs first and the particle tears down afterwards, and onAttach below
    // follows the same order with onReload.
    particle?.onDestroy(view)
  }

  override fun onAttach(view: View) {
    super.onAttach(view)
    particle?.onReload(view)
  }

  override fun formData(): FormData {
    // The particle receives the base form data and returns its own. When particle is null the
    // argument is never built, so super.formData() runs exactly once either way.
    return particle?.formData(super.formData()) ?: super.formData()
  }
}
