/*
 * Shows a set of JSON-described locations two ways: as markers on a Google map, and as a list
 * sorted by distance from a configured center. Two buttons switch between the map and the list.
 * The list is filled as soon as the map object arrives, but the markers and the camera are set
 * only after the map reports that it has loaded. Each marker stores its index into points as its
 * snippet, and the info window and its click handler parse that snippet back to find the matching
 * Point. If no map is available, a toast is shown and the list stays visible over a dimmed map.
 */
package nl.brileto.designtest.widgets

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class MunicipalityLocationWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * Any value other than "mapview" or "map" makes the list the initial view; "mapview" is also
     * the default when the key is absent.
     */
    val view_type = obj.getStringWithDefault("type", "mapview")
    /**
     * An empty Bundle is handed to MapView.onCreate, so the map starts without restored state.
     */
    val savedInstanceState = Bundle()

    /**
     * Kept in JSON order, because the marker snippet indices rely on it; drawpoints sorts a
     * derived list and leaves this one unchanged.
     */
    val points:List<Point> = obj.getJSONObjectArray("points").map{Point(it)}

    override fun configureView(view: View) {



        val mapView = view.findViewById<MapView>(R.id.mapView)
        // MapView needs onCreate and onResume forwarded before it renders, and both are called
        // here when the view is configured.
        mapView.onCreate(savedInstanceState);
        mapView.onResume()
        mapView.getMapAsync { map: GoogleMap? ->
                          if (map == null) {
            Toast.makeText(view.context, "Geen Google maps beschikbaar", Toast.LENGTH_LONG)
                    .show()

            view.findViewById<ScrollView>(R.id.item_list_scroll).visibility = View.VISIBLE
            view.findViewById<MapView>(R.id.mapView).alpha = 0.3f
        } else {
            // The my-location layer is switched on only when fine or coarse location permission is
            // already granted, because the Maps SDK throws a SecurityException if it is enabled
            // without one; nothing here requests the permission.
            if (ContextCompat.checkSelfPermission(activity!!,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.isMyLocationEnabled = true
            } else if (ContextCompat.checkSelfPermission(activity!!,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.isMyLocationEnabled = true;
            }

            val settings = map.uiSettings
            settings.isMyLocationButtonEnabled = true
            settings.isMapToolbarEnabled = true
            settings.setAllGesturesEnabled(true)
            settings.isZoomControlsEnabled = true
            settings.isCompassEnabled = true

            map.mapType = GoogleMap.MAP_TYPE_NORMAL
            settings.isMyLocationButtonEnabled = false

            // The center must be present as numbers in the widget JSON, since getDouble throws if
            // either key is missing.
            val center = LatLng(obj.getDouble("center_latitude"), obj.getDouble("center_longitude"))
            val list = view.findViewById<LinearLayout>(R.id.item_list)

            drawpoints(list, center, points)


            // Map mode hides the list and shows the map at full opacity, while list mode overlays
            // the list on the map dimmed to 30%.
            val showMapAction = {
                view.findViewById<ScrollView>(R.id.item_list_scroll).visibility = View.GONE
                view.findViewById<MapView>(R.id.mapView).alpha = 1.0f }

            val showListAction = {
                view.findViewById<ScrollView>(R.id.item_list_scroll).visibility = View.VISIBLE
                view.findViewById<MapView>(R.id.mapView).alpha = 0.3f }



            //Set-up map/list button action
            if (listOf("mapview", "map").contains(view_type)) {
                showMapAction()
            } else {
                showListAction()
            }

            view.findViewById<Button>(R.id.map_btn).setOnClickListener { showMapAction() }
            view.findViewById<Button>(R.id.list_btn).setOnClickListener { showListAction() }


            //Finished initializing
            map.setOnMapLoadedCallback {
                // The camera and markers are applied only once the map has finished loading, after
                // the list has already been drawn.
                setMarkersAndMoveCamera(map, view.context!!)
            }


            try {
                MapsInitializer.initialize(view.context)
            } catch (e: GooglePlayServicesNotAvailableException) {
                AlmaLog.e(e)
            }

            isReload = true

        } }

    }
    var isReload=false

    /**
     * Clears the list first so repeated calls don't stack rows, then pairs each point with its
     * haversine distance from center and adds rows nearest first. A point with missing coordinates
     * gets a NaN distance, which Double.compareTo orders after every number, so such points come
     * last. Rows are added only while activity is non-null.
     */
    fun drawpoints(list: LinearLayout, center: LatLng, points: List<Point>) {
        list.removeAllViews()
        for (point in points
                .map { Pair(distance(center, it.latlng), it) }
                .sortedWith(Comparator<Pair<Double, Point>> { t: Pair<Double, Point>, t1: Pair<Double, Point> -> t.first.compareTo(t1.first) })
        ){
            val dist = point.first
            val item= point.second


            activity?.let {
                val item_view = it.inflate(R.layout.municipality_location_item)
                item_view.findViewById<TextView>(R.id.titleView).text = item.title
                item_view.findViewById<TextView>(R.id.category).text = item.category
                item_view.findViewById<TextView>(R.id.distance).text =convertToKmString(dist)
                item_view.findViewById<ImageHolder>(R.id.imageView)
                        .setImage(item.image)
                item_view.findViewById<ImageHolder>(R.id.category_icon)
                        .setImage(item.category_icon, colorWithName(Node.Colors.ContrastColor).toInt())
                item_view.setOnClickListener{openLink(item.link)}
                list.addView(item_view)
            }

        }

    }
    /**
     * Formats kilometres to three decimals in the default locale: 1.23456 becomes "(1.235 km)", or
     * "(1,235 km)" under a Dutch locale.
     */
    private fun convertToKmString(dist: Double): String {
        return String.format("(%.3f km)", dist)
    }

    fun setMarkersAndMoveCamera(map: GoogleMap, context: Context) {

            // Centers on the configured point, using standard_zoom or 10 when that key is absent.
            map.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(LatLng(obj.getDouble("center_latitude"), obj.getDouble("center_longitude")),
                            obj.optInt("standard_zoom", 10).toFloat() ))

        // Markers are built from points in their original order, so the index i written into each
        // snippet is the position the info window and the click listener use to look the Point up
        // again.
        for (marker in points.mapIndexed{i, it ->
                MarkerOptions()
                        .position(LatLng(it.latlng.latitude, it.latlng.longitude))
                        .title(it.title)
                        .snippet(i.toString())
                        .icon(
                                BitmapDescriptorFactory.fromBitmap(
                                        IconFactory.getBitmap(
                                                context,
                                                it.icon,
                                                30,
                                                AppColor.red()
                                        )
                                )
                        )
        }) {
            map.addMarker(marker)
        }

        map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker): View? {

                // The snippet holds the index set in setMarkersAndMoveCamera; a marker without a
                // numeric snippet would make parseInt throw here.
                val point = points[Integer.parseInt(marker.snippet)]

                val item_view = LayoutInflater.from(context).inflate(R.layout.municipality_location_infowidget, null)

                item_view.findViewById<TextView>(R.id.infowindow_text).text = point.category
                item_view.findViewById<TextView>(R.id.infowindow_title).text = point.title
                item_view.findViewById<TextView>(R.id.infowindow_clickformore).text=point.clickformore
                return item_view
            }

            // Returning null makes the map use its default window frame, filled with the view from
            // getInfoContents.
            override fun getInfoWindow(marker: Marker): View? {
                return null
            }

        })

        map.setOnInfoWindowClickListener {
            openLink(points[Integer.parseInt(it.snippet)].link)
        }

    }


    /**
     * Computes the haversine great-circle distance in kilometres on a sphere of radius 6371. For
     * example, two points one degree of latitude apart on the same meridian give latDistance ≈
     * 0.017453 rad, haversine ≈ 7.615e-5, c ≈ 0.017453 and a result of about 111.19 km.
     */
    fun distance(a: LatLng, b:LatLng): Double {
        // Radius of Earth in kilometers
        val RADIUS = 6371

        // Get latitude and longitude differences
        val latDistance = Math.toRadians(b.latitude - a.latitude)
        val lonDistance = Math.toRadians(b.longitude - a.longitude)

        // Calculate distance
        val haversine = sin(latDistance/2).pow(2) +
                        sin(lonDistance/2).pow(2) *
                        cos(Math.toRadians(a.latitude)) *
                        cos(Math.toRadians(b.latitude))

        val c = 2 * atan2(sqrt(haversine), sqrt(1-haversine))
        return RADIUS * c


    }

    override fun viewResourceIdentifier() = R.layout.municipality_location_widget

    /**
     * Fields fall back to defaults when keys are absent. The marker icon and the list's category
     * icon both read cat_icon but use different fallbacks.
     */
    class Point(json: JSONObject) {
        val title = json.getStringWithDefault("title", "Fout bij het laden")
        val image = json.getStringWithDefault("image", "")
        val icon = json.getStringWithDefault("cat_icon", "md-pin")
        val clickformore = json.getStringWithDefault("click_for_more", "Klik voor meer info.")
        val link = json.optLink("link")
        val category = json.getStringWithDefault("cat_name", "Onbekend")
        val category_icon = json.getStringWithDefault("cat_icon", "md-question-answer")
        val color = json.getStringWithDefault("color","#FF0000")
        val latlng = LatLng(json.optDouble("location_lat"), json.optDouble("location_lng"))
    }
}
