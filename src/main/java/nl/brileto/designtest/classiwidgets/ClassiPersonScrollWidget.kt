/*
 * Lays out a row of people, each with a round-cornered image and a title. Tapping a person opens
 * that person's own link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiPersonScrollWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiPersonScrollWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_person_scroll_widget

    val data = DataStructureClassiPersonScrollWidget(obj)

    override fun configureView(view: View) {
        val persons = view.findViewById<LinearLayout>(R.id.persons)
        // Cleared first, so configuring the view again does not duplicate the people.
        persons.removeAllViews()

        data.persons.forEach { person ->
            preloadLink(person.link)
            // Each person's link is preloaded just before that person's item is built.
            val item = view.context.inflate(R.layout.classi_person_scroll_widget_person, persons)
            item.findViewById<ImageHolder>(R.id.image).setRoundedCorners(view.context.convertDpToPixel(30f))
            item.findViewById<ImageHolder>(R.id.image).setImage(person.image)
            item.findViewById<TextView>(R.id.title).text = person.title
            // Titles take this widget's text color, converted to an int for setTextColor.
            item.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
            // Each click handler captures its own person, so a tap opens that person's link and
            // not the last one in the list.
            item.setOnClickListener { openLink(person.link) }
            persons.addView(item)
        }
    }
}
