/*
 * Shows a postal address on a map, using the title, link, address parts and size read from the
 * JSON object at construction. Each configureView call on a LinearLayout destroys any earlier
 * MapView, builds a new one sized by the size value, and adds it. Once the map is ready, taps on
 * the map, the marker or the info window open the link. The address is geocoded on a background
 * thread, and the first match gets a titled marker and the camera on the UI thread.
 */
package nl.brileto.designtest.widgets

import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class MapAddressWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {


    private val title = obj.getStringWithDefault("title", "")
    private val link = obj.optLink("link")
    private val street = obj.getStringWithDefault("street", "")
    private val houseNumber = obj.getStringWithDefault("houseNumber", "")
    private val postcalCode = obj.getStringWithDefault("postcalCode", "")
    private val city = obj.getStringWithDefault("city", "")
    private val country = obj.getStringWithDefault("country", "")
    private val size = obj.getStringWithDefault("size", "")

    override fun viewResourceIdentifier(): Int {
        return R.layout.map_address_widget
    }

    override fun configureView(view: View) {

        if (view !is LinearLayout) return
        val widget = this

        (view.getChildAt(0) as? MapView)?.apply { onPause(); onDestroy() }
        view.removeAllViews()

        MapView(view.context).apply {
            // These params are replaced below once the height for the size is known.
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, view.context.convertDpToPixel(150f))

            preloadLink(widget.link)

            // Height in dp: "small", empty or unknown sizes give 200, "square" 300 and "large"
            // 400, so "large" becomes convertDpToPixel(400f).
            val hp = when (widget.size){
                "small" ->  200f
                "large" ->  400f
                "square" ->  300f
                else ->  200f
            }
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, view.context.convertDpToPixel(hp))

            getMapAsync { googleMap ->

                try {
                    googleMap.uiSettings.isMapToolbarEnabled = false
                    googleMap.setOnMapClickListener {
                        openLink(widget.link)
                    }

                    // Returning true consumes the marker click, so the map's default marker
                    // handling is skipped.
                    googleMap.setOnMarkerClickListener {
                        openLink(widget.link)
                        true
                    }

                    googleMap.setOnInfoWindowClickListener {
                        openLink(widget.link)
                    }

                    // Geocode the address off the main thread and put a marker on the first match
                    val geoCoder = Geocoder(widget.view!!.context)
                    // Street "Main", number "5", postcode "1234AB", city "X" and country "NL" give
                    // "Main 5,1234AB, X, NL"; empty parts keep their separators.
                    val addressName = widget.street + " " + widget.houseNumber + "," + widget.postcalCode + ", " + widget.city + ", " + widget.country
                    doAsync {
                        // A failed lookup is logged and treated as no match, so no marker is
                        // added.
                        val matches: List<Address> = try { geoCoder.getFromLocationName(addressName, 1) } catch (ex: Exception) { AlmaLog.e(ex); listOf() }

                        // post moves the marker and camera work back onto the view's UI thread.
                        if (matches.isNotEmpty()) post {

                            val bestMatch = matches.first()
                            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                            val latLng = LatLng(bestMatch.latitude,bestMatch.longitude)

                            googleMap
                                .addMarker(MarkerOptions().title(title).position(latLng))
                                .showInfoWindow()


                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,16f))
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    AlmaLog.e(ex)
                }
            }

            view.addView(this)
            // MapView needs these lifecycle calls forwarded to start rendering.
            onCreate(Bundle())
            onResume()
        }

    }

    override fun isSelectable(): Boolean {
        return true
    }
}
