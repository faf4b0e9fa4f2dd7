/*
 * Shows a spinner-based choice input inside an input widget and keeps the chosen option's value
 * for form submission. drawValue swaps the default value area for an inflated spinner layout,
 * fills an adapter with the placeholder plus option titles, and restores the selection from
 * currentValue. The selection listener writes currentValue, opens option or onchange links on the
 * parent and then runs the validators. formData and isValid read the same currentValue, so they
 * reflect the most recent selection.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputSelectParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

class SelectParticle(parent: EiInputWidget, data: DataStructureEiInputSelectParticle) : BaseParticle<DataStructureEiInputSelectParticle>(parent, data) {

    // Index 0 is the placeholder entry, the options follow from index 1
    val valueListIncPlaceholder = listOf("") + data.options.map { it.value }
    /**
     * Starts from the preset value and holds an option value, never a title; "" means the
     * placeholder is selected.
     */
    var currentValue: String = data.value

    override fun formData(formData: FormData): FormData {
        formData.put(data.submit_name, currentValue)
        return formData
    }

    override fun isValid(): Boolean {
        // Valid only when currentValue is a real option: index 0 (placeholder) or -1 (value not in
        // the list) both pass false to the validators.
        return data.validators.isValidBoolean(valueListIncPlaceholder.indexOf(currentValue) > 0) == null
    }

    override fun drawValue(view: View) {
        hideTitle(view)
        removeMarginValueHolder(view)

        val context = view.context

        val inflate = context.inflate(R.layout.ei_enhanced_spinner_particle)
        inflate.findViewById<TextView>(R.id.label).text = data.title
        val padding = context.convertDpToPixel(16f)
        // Titles line up index for index with valueListIncPlaceholder, so a spinner position
        // addresses both lists.
        val dataList = listOf(data.placeholder) + data.options.map { it.title }
        val activeColor = getInputTextColor()
        // Each call builds a new TextView and ignores convertView.
        val adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                return TextView(view.context).apply {
                    text = getItem(position)
                    setPadding(padding, padding, padding, padding)
                    // A zero height hides the placeholder row in the open dropdown.
                    if (position == 0) height = 0
                    // The row matching the current value is greyed; if currentValue is not in the
                    // list, indexOf gives -1 and no row is grey.
                    setTextColor(if (position == valueListIncPlaceholder.indexOf(currentValue)) AppColor.grey().toInt() else activeColor.toInt())
                }
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                return TextView(view.context).apply {
                    text = getItem(position)
                    setPadding(0, padding, padding, padding)
                    setTextColor(activeColor.toInt())
                }
            }

            // Blocks picking the placeholder from the dropdown.
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        dataList.forEach {
            adapter.add(it)
        }
        inflate.findViewById<AppCompatSpinner>(R.id.spinner).adapter = adapter
        inflate.findViewById<AppCompatSpinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            override fun onItemSelected(adapterview: AdapterView<*>?, view: View?, position: Int, l: Long) {
                if (position > 0) {
                    // Position minus one skips the placeholder, e.g. position 2 reads options[1].
                    val particle = data.options[position - 1]
                    if (currentValue != particle.value) {
                        // A linked option opens its link and leaves currentValue unchanged; any
                        // other option stores its value. The onchange link on the next line opens
                        // in both cases.
                        if (particle.link.isDefined()) {
                            parent.openLink(particle.link)
                        } else
                            currentValue = particle.value
                        parent.openLink(data.onchange)
                    }
                } else currentValue = ""
                runValidators(inflate)
            }
        }
        inflate.findViewById<AppCompatSpinner>(R.id.spinner).setSelection(valueListIncPlaceholder.indexOf(currentValue))
        // The safe cast does nothing while the spinner has no selected view yet.
        runValidators(inflate)
        view.findViewById<LinearLayout>(R.id.value_holder_linear).run {
            removeAllViews()
            addView(inflate)
        }
    }

    /**
     * Shows or clears the error on the selected row's TextView, then lets the validators notify
     * the parent.
     */
    private fun runValidators(inflate: View) {
        if (data.validators.isValidString(currentValue) == null) {
            (inflate.findViewById<AppCompatSpinner>(R.id.spinner).selectedView as? TextView)?.error = null
        } else {
            (inflate.findViewById<AppCompatSpinner>(R.id.spinner).selectedView as? TextView)?.error = "Invalid value"
        }
        data.validators.broadCastUpdate(parent)
    }

    override fun onClick(view: View) = Unit
}
