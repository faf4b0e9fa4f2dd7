/*
 * Builds a grid of circular link buttons from the buttons JSON array, placed under an optional
 * header image and above a powered-by line. The Button list is parsed once in init. Each time
 * configureView runs, it clears the items container and rebuilds the rows, giving every button a
 * click handler, a preloaded link and a staggered entry animation. When there are fewer than seven
 * buttons, setRecyclerSize stretches the widget to fill the space left below earlier widgets.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIconAndImage
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class LustrumWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {

    /**
     * Holds one button's JSON settings; missing strings default to empty, or to ??? for the name.
     */
    class Button(btnObj: JSONObject) {
        val icon: String = btnObj.getStringWithDefault("icon", "")
        val image: String = btnObj.getStringWithDefault("image", "")
        val mask = btnObj.optBoolean("mask", false)
        val name: String = btnObj.getStringWithDefault("name", "???")
        val link: Link = btnObj.optLink("link")
    }

    val buttons: List<Button>

    init {
        // Parsed in init, so the list is fixed for the widget's lifetime and reused by sizing and
        // by every configureView call.
        buttons = obj.getJSONObjectArray("buttons").map { Button(it) }
    }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        // With seven or more buttons the size is left untouched.
        if (buttons.size < 7) {
            val heightBefore = before.map { it.view?.height }.filterNotNull().sum()
            // Takes the larger of 70% of width and the height remaining below earlier widgets. For
            // example, width 1000, height 1800 and 600 px above give max(700, 1200) = 1200.
            // Earlier widgets without a view are skipped in the sum.
            val widgetHeight = Math.max((width * 0.7).toInt(), height - heightBefore)
            view.layoutParamsSetSize(width, widgetHeight)

            // Half of the full height passed in, e.g. 1800 gives a 900 px image holder.
            val imageHeight = (height / 2)
            AlmaLog.d("Logo height " + height)

            val container = view.findViewById<FrameLayout>(R.id.imageViewBackgroundHolder)
            container.layoutParamsSetSize(height = imageHeight)
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.guest_page_lustrum_button_holder
    }

    override fun configureView(view: View) {
        val headerImage = obj.getStringWithDefault("header_image", "")
        val poweredBy = obj.getStringWithDefault("powered_by", "Powered by Examplesoft B.V.")
        // Without powered_by_link, a fixed external link is used.
        val poweredByLink = if (obj.has("powered_by_link")) {
            obj.optLink("powered_by_link")
        } else {
            Link.applyString("extern-link:http://examplesoft.example")
        }

        // Clears rows left by an earlier configureView on the same view, which would otherwise
        // stay and have the new rows stacked below them.
        view.findViewById<LinearLayout>(R.id.items).removeAllViews()

        // An empty header_image hides the header view entirely.
        if (headerImage.length === 0) {
            view.findViewById<ImageHolder>(R.id.imageViewBackground).visibility = View.GONE
        } else {
            val img = view.findViewById<ImageHolder>(R.id.imageViewBackground)
            img.setImage(headerImage)
            view.findViewById<ImageHolder>(R.id.imageViewBackground).visibility = View.VISIBLE
        }

        view.setBackgroundColor(Color.TRANSPARENT)

        view.findViewById<LinearLayout>(R.id.items).setBackgroundColor(Color.TRANSPARENT)

        var btnCounter = 0
        // Rows of three buttons each
        val batches = buttons.asSequence().batch(3)
        // Each batch becomes one horizontal row; the row views are created in code rather than
        // inflated.
        for (batch in batches) {

            val row = LinearLayout(view.context)
            row.setBackgroundColor(Color.TRANSPARENT)
            row.orientation = LinearLayout.HORIZONTAL

            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

            layoutParams.setMargins(0, 0, 0, 0)
            layoutParams.gravity = Gravity.CENTER


            row.layoutParams = layoutParams
            view.findViewById<LinearLayout>(R.id.items).addView(row)

            for (button in batch) {
                preloadLink(button.link)

                val circleLayout = LinearLayout(view.context)
                circleLayout.weightSum = 1f
                circleLayout.orientation = LinearLayout.VERTICAL

                // Zero width with weight 1 makes each cell take an equal share of its row, so a
                // row holding a single button gives it the full width.
                val circleLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
                circleLayoutParams.gravity = Gravity.CENTER
                circleLayoutParams.weight = 1f
                circleLayout.layoutParams = circleLayoutParams


                row.addView(circleLayout)
                // circle contents
                val inflatedView = android.view.LayoutInflater.from(view.context)
                        .inflate(R.layout.guest_page_lustrum_button, null)

                val textView = inflatedView.findViewById<TextView>(R.id.buttontext)
                textView.text = button.name
                inflatedView.setIconAndImage(button.icon, button.image, button.mask, colorWithName(Node.Colors.BaseColor))

                circleLayout.setBackgroundColor(Color.TRANSPARENT)

                circleLayout.addView(inflatedView)
                inflatedView.setOnClickListener {
                    openLink(button.link)
                }


                val animation = AnimationUtils.loadAnimation(view.context, R.anim.guest_lustrum_button)
                // btnCounter runs across all rows, so the delay keeps growing: 350 ms for the
                // first button, 400 ms for the second and 500 ms for the fourth.
                animation.setStartOffset((50 * btnCounter + 250 + 100).toLong());
                btnCounter += 1
                circleLayout.startAnimation(animation)
            }
        }

        val poweredByTextView = view.findViewById<TextView>(R.id.powered)
        poweredByTextView.text = poweredBy
        poweredByTextView.setTextColor(AppColor.white().toInt())

        // textAlignment exists only from API level 17, so older devices keep the layout's default
        // alignment.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            poweredByTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
        poweredByTextView.setOnClickListener {
            openLink(poweredByLink)
        }
    }
}
