/*
 * Shows an image, title, subtitle and an optional extra line, plus an icon that cycles through a
 * list of options when tapped; the chosen option's value is sent as form data under submit_name.
 * submit_value starts from data.value and, if empty, configureView fills it from the options. Each
 * tap on clickArea moves to the next option through getNextItemFromOptions, opens the onchange
 * link and then calls printIcon to crossfade to the new icon. A tap elsewhere on the view opens
 * data.link.
 */
package nl.brileto.designtest.classiwidgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import kotlinx.android.synthetic.main.classi_input_lesson_widget.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCycleOptionParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputLessonWidget
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInputLessonWidget(obj: JSONObject, parent: Node): Widget(obj, parent) {

    val obj = obj

    val data = DataStructureClassiInputLessonWidget(obj)

    var submit_value: String = data.value

    override fun configureView(view: View) {
        customSeparator = SeparatorSettings(76.0f, 0.0f)
        view.imageholder.setImage(data.image)
        view.imageholder.placeholder = R.drawable.placeholder
        view.imageholder.errorFallback = R.drawable.placeholder
        view.subtitle.text = data.subtitle
        view.title.text = data.title
        view.line1.text = data.line1
        // The extra line is hidden entirely when blank, so it takes no space in the layout.
        view.line1.visibility = if (data.line1.isBlank()) View.GONE else View.VISIBLE

        view.title.setTextColor(AppColor.textColor(this).toInt())
        view.subtitle.setTextColor(AppColor.subtitleColor(this).toInt())
        view.line1.setTextColor(AppColor.subtitleColor(this).toInt())

        // With no starting value, prefer the first option marked defaultOnly, then the first
        // option, then an empty string.
        if(submit_value.isEmpty()) {
            val defaultOption = data.options.filter { it.defaultOnly }.firstOrNull()
            val firstOption = data.options.firstOrNull()

            submit_value = defaultOption?.value ?: firstOption?.value ?: ""
        }

        printIcon(view)

        view.setRipple(this)
        view.clickArea.setOnClickListener {
            val options = data.options
            // If submit_value matches no option, cycling starts from the first. idx points just
            // past the current option, so with 3 options and the current one at index 2, idx is 3,
            // which wraps to 0.
            val item = options.firstOrNull {it.value == submit_value} ?: options.first()
            val idx = options.indexOf(item) + 1

            // Passing the option count as the limit caps how many defaultOnly options can be
            // skipped.
            submit_value = getNextItemFromOptions(options, idx, options.size).value

            openLink(data.onchange)

            printIcon(view)
        }
        view.setOnClickListener {
            openLink(data.link)
        }
    }

    /**
     * Picks the option at index modulo the list size and recurses past defaultOnly ones while
     * limit stays above zero. With [A(defaultOnly), B] and index 2: i = 0 gives A, which is
     * skipped; index 3 gives i = 1, so B is returned. If every option is defaultOnly, whichever
     * option the index reaches when limit hits 0 is returned.
     */
    fun getNextItemFromOptions(options: List<DataStructureClassiInputCycleOptionParticle>, index: Int, limit: Int): DataStructureClassiInputCycleOptionParticle {
        val i = index % options.size
        val item = options[i]

        // Skip default-only options, at most `limit` more times
        return if(item.defaultOnly && limit > 0) getNextItemFromOptions(options, index + 1, limit - 1) else item
    }

    /**
     * The current option's icon is drawn on the top layer at alpha 0. The bottom layer fades out
     * while the top fades in over 200 ms. When the fade ends, the bottom layer takes the new icon
     * and is shown again, and the top is hidden, so the next call starts from the same state.
     * Options without an icon fall back to "md-android" in the contrast color.
     */
    fun printIcon(view: View) {

        val _item = data.options.firstOrNull {it.value == submit_value} ?: data.options.first()
        view.iconHolderTop.alpha = 0f
        view.iconHolderTop.setIcon(_item.icon?.icon ?: "md-android", 30, _item.icon?.color ?: AppColor.contrastColor(this))

        view.iconHolder.animate().alpha(0f).setDuration(200)
        view.iconHolderTop.animate().alpha(1f).setDuration(200).setListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.iconHolder.setIcon(_item.icon?.icon ?: "md-android", 30, _item.icon?.color ?: AppColor.contrastColor(this@ClassiInputLessonWidget))
                view.iconHolder.alpha = 1f
                view.iconHolderTop.alpha = 0f
            }
        })
    }

    /**
     * Only the current cycled value is added, under submit_name.
     */
    override fun formData(): FormData {
        return super.formData().put(data.submit_name, submit_value)
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_input_lesson_widget
    }
}
