/*
 * Renders a tappable navigation row with a title, an optional icon and a link that is preloaded
 * during binding and opened on tap. One colour is shared by the title and the icon. It is the base
 * colour when data.baseStyle is set and the text colour otherwise. The icon uses it unless the
 * icon data gives its own colour.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.Color
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiNavigationWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiNavigationWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    
    val data = DataStructureClassiNavigationWidget(obj)
    
    override fun configureView(view: View) {
        customSeparator = SeparatorSettings.padding()
        
        val color = if (data.baseStyle) AppColor.baseColor(this) else AppColor.textColor(this)
        
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        // This is assigned after setWidgetStyle, so this colour takes precedence over any text
        // colour that call applied.
        view.findViewById<TextView>(R.id.title).textColor = color.toInt()
        
        data.icon?.let { iconData ->
            val background = iconData.backgroundColor?.toInt() ?: Color.TRANSPARENT
            val iconColor = iconData.color ?: color
    
            view.findViewById<ImageHolder>(R.id.icon).backgroundColor = background
            view.findViewById<ImageHolder>(R.id.icon).setIcon(iconData.icon, 32, iconColor)
            view.findViewById<ImageHolder>(R.id.icon).visibility = View.VISIBLE
        } ?: run {
            // Without icon data the icon view is set to GONE, so it is hidden and takes no space
            // in the row.
            view.findViewById<ImageHolder>(R.id.icon).visibility = View.GONE
        }
        
        preloadLink(data.link)
    
        view.setOnClickListener {
            openLink(data.link)
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_navigation_widget
    }
}
