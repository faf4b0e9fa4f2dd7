/*
 * Shows a titled five-star bar with the average score and a count of ratings, and lets the user
 * give their own rating from a popup. The score, count and user's own rating are seeded from the
 * JSON and then kept in local fields. updateValue recomputes the average whenever a rating
 * arrives, either from the popup or from an UPDATE_VALUE_FROM_CALLBACK message, and request_redraw
 * then lets configureView show the new values. formData sends the user's own rating under the
 * submit name.
 */
package nl.brileto.designtest.eiwidgets

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiRatingWidget
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setStarColor
import nl.brileto.designtest.extensions.setStarIndicatorColor
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class EiRatingWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {

    /** This widget implements a rating system,
     *  When clicked the user can choose one of the stars (1-5)
     */

    override fun viewResourceIdentifier(): Int = R.layout.ei_rating_widget

    val data: DataStructureEiRatingWidget = DataStructureEiRatingWidget(obj)

    //keep track if the user left a rating
    private var myCurrentRating : Double? = if(!data.obj.isNull("value")) data.obj.getDouble("value") else null
    /**
     * Count and score start from the JSON and change only in updateValue; the count grows by one
     * only the first time the user rates.
     */
    private var myCurrentCount: Int = data.ratingCount
    private var myRatingScore: Double = data.ratingScore

    /**
     * Computed once at construction from the initial count, score and user rating.
     */
    override var contentHash: Int = super.contentHash + (data.ratingCount.toString() + data.ratingScore + myCurrentRating).hashCode()

    override fun configureView(view: View) {

        customSeparator = SeparatorSettings.full()

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.ratings).setTextColor(AppColor.textAltColor(this).toInt())
        // A count of exactly 1 picks the singular format string; 0 and every other count use the
        // plural one, and both are given the count as argument.
        view.findViewById<TextView>(R.id.ratings).text =
            if(myCurrentCount==1) data.ratingCountTextSingular.format(myCurrentCount)
            else data.ratingCountTextPlural.format(myCurrentCount)

        view.findViewById<MaterialRatingBar>(R.id.ratingbar).numStars = 5
        // The row bar shows the average score; the user's own rating appears only in the popup.
        view.findViewById<MaterialRatingBar>(R.id.ratingbar).rating = myRatingScore.toFloat()
        view.findViewById<MaterialRatingBar>(R.id.ratingbar).setStarIndicatorColor(AppColor.baseColor(this))


        view.setOnClickListener {
            openRatingPopup(view)
        }
    }

    /**
     * Keeps the average consistent. A first rating is added and the count rises, e.g. score 4.0
     * over 3 with a new 5 gives (12+5)/4 = 4.25. A later rating replaces the previous one at the
     * same count, e.g. 4.25 over 4 changing 5 to 1 gives (17+1-5)/4 = 3.25.
     */
    private fun updateValue(newValue: Double) {
        // The postfix ++ hands the old count to the product and raises the field before the
        // division reads it.
        myRatingScore = if(myCurrentRating==null) {
            ((myRatingScore*(myCurrentCount++).toDouble())+newValue) / myCurrentCount.toDouble()
        } else {
            ((myRatingScore*myCurrentCount.toDouble())+newValue - myCurrentRating!!) / myCurrentCount.toDouble()
        }
        // Storing the rating makes every later call take the replace branch instead of adding
        // another vote.
        myCurrentRating = newValue
    }

    override fun onMessage(message: WidgetMessage) {
        // set rating value
        if(message.type == WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK) {
            // Messages for other submit names are ignored.
            if ((message.parameters["submit_name"] as? String) == getSubmitName()) {
                val json = (message.parameters["result"] as? JSONObject?)
                val errorMessage = (message.parameters["error"] as? String)
                if(errorMessage.isNullOrBlank())
                {
                    // optDouble yields NaN when the key is absent or not numeric; takeUnless turns
                    // that into null, so no update happens.
                    val rating = json?.optDouble(getSubmitName())?.takeUnless { it.isNaN() }
                    if (rating != null) {
                        updateValue(rating)
                        request_redraw()
                    }
                } else {
                    // Any non-blank error is shown as a long toast and the rating stays unchanged.
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun formData(): FormData {
        val data = super.formData()
        // Before any rating, Kotlin's toString on the null value sends the text "null".
        data.put(getSubmitName(), myCurrentRating.toString())
        return data
    }

    override fun getSubmitName() = data.submit_name


    private fun openRatingPopup(view : View) {

        val builder = AlertDialog.Builder(view.context)

        val popupView = view.context.inflate(R.layout.ei_rating_widget_popup)
        popupView.findViewById<TextView>(R.id.popup_title).text = data.title
        popupView.findViewById<MaterialRatingBar>(R.id.popup_ratingbar).numStars = 5
        // The popup starts at the user's own rating, or at 0 stars if there is none yet.
        popupView.findViewById<MaterialRatingBar>(R.id.popup_ratingbar).rating = myCurrentRating?.toFloat() ?: 0f
        popupView.findViewById<MaterialRatingBar>(R.id.popup_ratingbar).setStarColor(AppColor.baseColor(this))

        builder.setView(popupView)
        // The body is empty; AlertDialog closes the dialog on a button press by itself.
        builder.setNegativeButton(R.string.app_cancel) { dialogInterface: DialogInterface, i: Int ->

        }

        // The dialog is shown before the listener is attached, so the listener can dismiss it.
        val dialog = builder.show()

        popupView.findViewById<MaterialRatingBar>(R.id.popup_ratingbar).setOnRatingBarChangeListener { ratingBar: RatingBar?, rating: Float, fromUser: Boolean ->

            val popupRating = Math.max(rating.toDouble(), 0.0);
            // The rating is clamped into 0..5 by max then min, e.g. 5.5 becomes 5.0.
            val positiveRating = Math.min(popupRating, 5.0)

            // Order: recompute, redraw the row, follow the onchange link, then close the popup.
            updateValue(positiveRating)
            request_redraw()
            openLink(data.onchange)

            dialog.dismiss()
        }

        DialogManager.registerNewDialog(dialog)
    }
}
