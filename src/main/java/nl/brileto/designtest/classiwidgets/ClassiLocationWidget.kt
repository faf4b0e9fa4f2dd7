/*
 * Fills a location card from its JSON. Header, title, image and two text lines are bound from the
 * parsed data. Tapping the card opens its link, which is already preloaded during binding. The
 * location image is a Google Static Maps picture. createMapsUrl builds its URL from the location
 * string and fixed size, zoom, scale and marker settings. It adds the API key from the app
 * manifest when that key can be found.
 */
package nl.brileto.designtest.classiwidgets

import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiLocationWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiLocationWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    
    val data = DataStructureClassiLocationWidget(obj)
    
    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.header).text = data.header
        view.findViewById<TextView>(R.id.header).textColor = AppColor.headerTextColor(this).toInt()
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        view.findViewById<TextView>(R.id.line1).text = data.line1
        view.findViewById<TextView>(R.id.line1).setWidgetStyle(data.line1_style(this))
        view.findViewById<TextView>(R.id.line2).text = data.line2
        view.findViewById<TextView>(R.id.line2).setWidgetStyle(data.line2_style(this))
        
        // Preloading starts while binding, so it runs before any tap can call openLink with the
        // same link.
        preloadLink(data.link)
    
        view.setOnClickListener {
            openLink(data.link)
        }
        
        view.findViewById<ImageHolder>(R.id.location).setImage(createMapsUrl(data.location))
    }
    
    private fun createMapsUrl(location: String): String {
        val parameters = FormData()
        parameters.put("center", location)
        parameters.put("scale", "2")
        // The marker style and the location are joined by a pipe, as the Static Maps markers
        // format expects. For example, location "52.37,4.89" gives
        // "color:blue,size:large|52.37,4.89".
        parameters.put("markers", "color:blue,size:large|" + location)
        parameters.put("zoom", "16")
        parameters.put("size", "480x300")
        
        // Get api key from Manifest
        try {
            // With no activity or no manifest metadata, the key parameter is left out and the URL
            // is still returned. A NameNotFoundException for the package name is caught and
            // ignored the same way.
            activity?.let { activity ->
                val appInfo = activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
                appInfo.metaData?.let { metaData ->
                    val apiKey = metaData.getString("com.google.android.maps.v2.API_KEY") ?: throw Exception("Not nullable")
                    parameters.put("key", apiKey)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        
        return "https://maps.googleapis.com/maps/api/staticmap?" + RestClient.queryStringFromHashmap(parameters)
    }
    
    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_location_widget
    }
}
