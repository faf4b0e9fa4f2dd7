/*
 * A form widget that steps through a list of options each time its row is tapped, crossfades to
 * the chosen option's icon and sends the chosen value with the form. configureView fills in the
 * texts, image and colors, prefills submit_value when it is empty, and sets the click handler. The
 * handler finds the current option, picks the next one with getNextItemFromOptions, calls openLink
 * when the value changes, and redraws with printIcon. formData adds the value under
 * data.submit_name.
 */
package nl.brileto.designtest.classiwidgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCycleInfoWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCycleOptionParticle
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiInputCycleInfoWidget(val obj:JSONObject, parent: Node?) : Widget(obj,parent){

    val data = DataStructureClassiInputCycleInfoWidget(obj)
    /**
     * Starts from data.value; the click handler, printIcon and formData all read this same state.
     */
    var submit_value = data.value

    override fun configureView(view: View) {

        customSeparator = SeparatorSettings(76.0f, 0.0f)

        view.findViewById<ImageHolder>(R.id.imageholder).setImage(data.image)
        view.findViewById<ImageHolder>(R.id.imageholder).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.imageholder).errorFallback = R.drawable.placeholder
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.line1).text = data.line1
        view.findViewById<TextView>(R.id.line1).visibility = if (data.line1.isBlank()) View.GONE else View.VISIBLE

        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.subtitleColor(this).toInt())
        view.findViewById<TextView>(R.id.line1).setTextColor(AppColor.subtitleColor(this).toInt())


        // prefill value if not set yet
        if(submit_value.length == 0){
            // A defaultOnly option wins the prefill, then the first option; with no options the
            // value stays empty.
            val defaults = data.options.filter { it.defaultOnly }
            submit_value = defaults.firstOrNull()?.value ?: data.options.firstOrNull()?.value ?: ""
        }

        printIcon(view)
        view.setRipple(this)

        view.setOnClickListener {

            // get current
            val options = data.options
            val current = options.find { it.value == submit_value } ?: options.first()
            // The search starts one past the current option and may pass options.size defaultOnly
            // entries. For example, with 3 options and the current one at 2, it starts at 3, which
            // wraps to 0.
            val index = options.indexOf(current)

            // get next
            val next = getNextItemFromOptions(options, index+1, options.size)

            // change value
            if(submit_value != next.value)
                // The onchange link opens only for a real change, before submit_value is updated.
                openLink(data.onchange)
            submit_value = next.value

            // animate to next
            printIcon(view)

        }
    }

    /**
     * Index wraps modulo size, and each defaultOnly hit recurses one step with limit reduced by
     * one. At limit 0 the option is returned even if defaultOnly. Example: [A defaultOnly, B] with
     * index 2 gives 2%2=0, which is A, so it recurses to 3 and returns B.
     */
    fun getNextItemFromOptions(options:List<DataStructureClassiInputCycleOptionParticle>, index:Int, limit:Int):DataStructureClassiInputCycleOptionParticle{
        val current = options[index % options.size]
        if(current.defaultOnly && limit>0){
            return getNextItemFromOptions(options,index+1, limit-1)
        }
        return current
    }

    /**
     * Fades the top holder in with the new icon over 200 ms while the lower one fades out. At the
     * end the lower holder takes the icon at full opacity and the top is hidden again, so every
     * call starts from the same layout.
     */
    fun printIcon(view: View){
        val current = data.options.find { it.value == submit_value } ?: data.options.first()
        val holder = view.findViewById<ImageHolder>(R.id.iconHolderTop)
        holder.alpha = 0.0f
        holder.setIcon(current.icon?.icon ?: "md-android", 30, current.icon?.color ?: AppColor.contrastColor(this))
        view.findViewById<ImageHolder>(R.id.iconHolder).animate().alpha(0.0f).setDuration(200)
        holder.animate()
                .alpha(1.0f)
                .setDuration(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<ImageHolder>(R.id.iconHolder).setIcon(current.icon?.icon ?: "md-android", 30, current.icon?.color ?: AppColor.contrastColor(this@ClassiInputCycleInfoWidget))
                        view.findViewById<ImageHolder>(R.id.iconHolder).alpha = 1.0f
                        holder.alpha = 0.0f
                    }
                })

    }

    override fun formData(): FormData {
        // Adds the current value to the parent's form data under submit_name.
        return super.formData().put(data.submit_name, submit_value)
    }

    override fun viewResourceIdentifier(): Int { return  R.layout.classi_input_cycle_info_widget }
}
