/*
 * Shows a configured list of places on a Google map inside a widget, along with optional routes,
 * and opens a detail dialog when a marker is tapped. The marker list is parsed once, when the
 * widget is built. configureView starts loading the map and forwards the MapView lifecycle; once
 * the map is ready, onMapReady redraws every marker and route, fits the camera and asks for the
 * location permission. Tapping a marker looks up its Point by title and builds the dialog from it.
 * pathTo fetches a walking route from the Directions web service and draws it in red on top of the
 * map.
 */
package nl.brileto.designtest.widgets

import android.Manifest
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.openUrlExternalWithIntent
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.icons.IconFactory

import org.json.JSONObject

/**
 * The same instance serves as the map-ready callback and the marker-click listener, so onMapReady
 * and onMarkerClick both read the markers parsed here and the obj JSON.
 */
class MapsWidget(val obj: JSONObject, parent: Node?) : nl.brileto.designtest.structure.Widget(obj, parent), OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Holds the "points" array of one "routes" entry, in order; the order decides which part of
     * the route is drawn.
     */
    class Route(obj: JSONObject) {
        val points = obj.getJSONObjectArray("points").map { RoutePoint(it) }.toTypedArray()
    }

    /**
     * This is not a data class, so == between two RoutePoints compares identity; updateRoute
     * relies on this by comparing against an element of the same array.
     */
    class RoutePoint(obj: JSONObject) {
        val lat = obj.getDouble("lat")
        val lng = obj.getDouble("lng")
        val latlng = LatLng(lat, lng)
    }


    /**
     * Missing text fields fall back to fixed defaults, and an icon of "md-pin" means the map's
     * default marker is used.
     */
    class Point(json: JSONObject) {
        val title: String = json.getStringWithDefault("title", "Fout bij het laden")
        val description: String = json.getStringWithDefault("description", "")
        val image: String = json.getStringWithDefault("image", "")
        val icon: String = json.getStringWithDefault("icon", "md-pin")
        val link: nl.brileto.designtest.structure.Link = json.optLink("link")
        val color: nl.brileto.designtest.utilities.AppColor = json.optColor("color", nl.brileto.designtest.utilities.AppColor.white())
        /**
         * optDouble yields NaN when the key is absent, and that NaN then flows into the marker
         * position and the camera bounds.
         */
        val latitude: Double = json.optDouble("latitude")
        val longitude: Double = json.optDouble("longitude")
    }

    var isReload = false

    /**
     * Filled once in init from the "markers" array; onMarkerClick matches tapped markers against
     * this list by title.
     */
    var markers: List<Point>

    init {
        markers = obj.getJSONObjectArray("markers").map { Point(it) }
    }

    /**
     * Returning true consumes the tap, so the map shows its custom dialog instead of the default
     * info window and camera move.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        markers.forEach { point ->

            var dialog: AlertDialog? = null
            // Markers carry only a title, so the match is by title text; every point whose title
            // equals the tapped marker's title opens its own dialog.
            if (marker?.title == point.title) {
                val builder = AlertDialog.Builder(activity!!)

               val customView = activity!!.inflate(R.layout.maps_custom_marker)
                customView.findViewById<ImageHolder>(R.id.left_button).setIcon("md_gps_fixed", 30, nl.brileto.designtest.utilities.AppColor.black())

                customView.findViewById<TextView>(R.id.title).text = point.title
                customView.findViewById<TextView>(R.id.description).text = point.description
                // These listeners run after builder.show() has returned, so by then the captured
                // dialog variable holds the shown dialog and can be dismissed before leaving.
                customView.findViewById<ImageHolder>(R.id.left_button).setOnClickListener {
                    //open google maps
                    if (dialog != null)
                        dialog?.dismiss()
                    activity?.openUrlExternalWithIntent("http://maps.google.com/maps?daddr=${point.latitude},${point.longitude}")
                }

                // Only a defined link shows the right button, and it also makes the whole card
                // open the link; otherwise the button is removed from the layout.
                if (point.link.isDefined()) {
                    customView.findViewById<ImageHolder>(R.id.right_button).visibility = View.VISIBLE
                    customView.findViewById<ImageHolder>(R.id.right_button).setIcon("md-info-outline", 30, nl.brileto.designtest.utilities.AppColor.black())
                    customView.findViewById<ImageHolder>(R.id.right_button).setOnClickListener {
                        //open link
                        if (dialog != null)
                            dialog?.dismiss()
                        openLink(point.link)
                    }

                    customView.setOnClickListener {
                        //open link
                        if (dialog != null)
                            dialog?.dismiss()
                        openLink(point.link)
                    }
                } else {
                    customView.findViewById<ImageHolder>(R.id.right_button).visibility = View.GONE
                }

                builder.setView(customView)
                // Assigned after all listeners are attached, because show() creates the dialog
                // that the listeners close.
                dialog = builder.show()


                return@forEach
            }
        }
        return true
    }

    override fun viewResourceIdentifier(): Int = R.layout.maps_widget

    /**
     * getMapAsync only registers this widget; onMapReady runs later, after the MapView is created
     * and resumed here with an empty state bundle.
     */
    override fun configureView(view: View) {
        view.findViewById<com.google.android.gms.maps.MapView>(R.id.mapView).getMapAsync(this)
        view.findViewById<com.google.android.gms.maps.MapView>(R.id.mapView).onCreate(Bundle())
        view.findViewById<com.google.android.gms.maps.MapView>(R.id.mapView).onResume()
    }

    override fun setRecyclerSize(recyclerViewWidth: Int, recyclerViewHeight: Int, before: List<nl.brileto.designtest.structure.Widget>, after: List<nl.brileto.designtest.structure.Widget>, view: View) {
        nl.brileto.designtest.utilities.AlmaLog.d("$recyclerViewWidth $recyclerViewHeight ")

        // Only logs the given size and asks the map view to redraw; the map's layout is not
        // changed.
        view.findViewById<com.google.android.gms.maps.MapView>(R.id.mapView).postInvalidate()
    }


    /**
     * The bounds span every marker; LatLngBounds.Builder.build() throws when nothing was included,
     * so onMapReady only schedules this when markers is non-empty.
     */
    fun moveCameraToFit(map: GoogleMap)  {
        val bounds = LatLngBounds.builder()
        markers.forEach {
            bounds.include(LatLng(it.latitude, it.longitude))
        }
        // The padding, in pixels, comes from the widget's "padding" key and defaults to 10.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), obj.optInt("padding", 10)), object : GoogleMap.CancelableCallback {
            override fun onFinish() {
                // After the fit finishes, the camera zooms out one more level so that markers at
                // the edge of the bounds are not hard against the border.
                val zoom = CameraUpdateFactory.zoomBy(-1.0f)
                map.animateCamera(zoom)
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Any exception during setup is logged by the outer catch, including the one from first() on a
     * route that has no points.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        try {
            googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
            // the bounds need the markers and the map's size, which it has once loaded
            if (markers.isNotEmpty()) googleMap.setOnMapLoadedCallback { moveCameraToFit(googleMap) }
            // With a null location, updateRoute draws every route from its first point and never
            // calls pathTo.
            updateEntities(googleMap, null)

            googleMap.uiSettings.isCompassEnabled = true
            googleMap.uiSettings.isZoomControlsEnabled = true
            googleMap.uiSettings.isMapToolbarEnabled = true
            googleMap.uiSettings.isMyLocationButtonEnabled = true
            googleMap.setOnMarkerClickListener(this)

            try {
                // Dexter allows only one request at a time, so a new check is started only when
                // none is running; an IllegalStateException from it is logged and the rest of the
                // setup stays in place.
                if (!Dexter.isRequestOngoing()) {
                    Dexter.checkPermission(object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            googleMap.isMyLocationEnabled = true;
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse) {
                            nl.brileto.designtest.utilities.AlmaLog.d("No permission maps")

                            if (response.isPermanentlyDenied) {
                                Toast.makeText(activity, R.string.app_location_no_permission_description, Toast.LENGTH_LONG).show()
                            }
                        }

                        // The request goes on without showing the user any explanation first.
                        override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken?) {
                            nl.brileto.designtest.utilities.AlmaLog.d("Maps: show rationale permission popup")
                            if (token != null)
                                token.continuePermissionRequest()
                        }
                    }, Manifest.permission.ACCESS_FINE_LOCATION)
                }
            } catch (e: IllegalStateException) {
                nl.brileto.designtest.utilities.AlmaLog.e(e)
            }


        } catch (e: Exception) {
            e.printStackTrace()
            nl.brileto.designtest.utilities.AlmaLog.e(e)
        }
    }

    /**
     * Markers and routes are always redrawn from scratch on a cleared map, so calling this again
     * does not stack duplicates.
     */
    fun updateEntities(map: GoogleMap, myLocation: LatLng?) {
        map.clear()
        updateMarkers(map)
        updateRoute(map, myLocation)
    }

    /**
     * The "routes" JSON is parsed again on every call.
     */
    private fun updateRoute(map: GoogleMap, myLocation: LatLng?) {
        val routes = obj.getJSONObjectArray("routes").map { Route(it) }
        routes.forEach { route ->
            var closestPoint: RoutePoint

            // Finds the route point nearest the user by great-circle distance. Example: points 111
            // km, 5 km and 20 km away give the 5 km point, and pathTo then asks for a walking path
            // from the user to it.
            if (myLocation != null) {
                var distance = Double.MAX_VALUE
                closestPoint = route.points.first()
                route.points.forEach {
                    val newDistance = distance(it.latlng, myLocation)
                    if (newDistance < distance) {
                        distance = newDistance
                        closestPoint = it
                    }
                }

                pathTo(map, myLocation, closestPoint.latlng)
            } else {
                closestPoint = route.points.first()
            }

            // draw the route from the closest point onwards
            val poly = PolylineOptions().width(10f).color(Color.BLUE)
            // Once the closest point is found, it and every later point are added. Example: points
            // A, B, C, D with C closest give a blue line C–D.
            var shouldDraw = false
            route.points.forEach {
                if (shouldDraw || it == closestPoint) {
                    poly.add(it.latlng)
                    shouldDraw = true
                }
            }
            map.addPolyline(poly)
        }



    }

    /**
     * Each Point becomes one map marker, with its description as the snippet.
     */
    private fun updateMarkers(map: GoogleMap) {
        markers.forEach {

            val latLng = LatLng(it.latitude, it.longitude)

            val marker: MarkerOptions
            // Any icon name other than the default is drawn by IconFactory at size 30 in the
            // point's color, which needs activity to be non-null here.
            if (it.icon != "md-pin") {
                val bitmap = IconFactory.getBitmap(activity!!, it.icon, 30, it.color)
                marker = MarkerOptions()
                        .position(latLng)
                        .title(it.title)
                        .snippet(it.description)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))

            } else {
                marker = MarkerOptions()
                        .position(latLng)
                        .title(it.title)
                        .snippet(it.description)
            }
            map.addMarker(marker)
        }
    }

    fun pathTo(map: GoogleMap, start: LatLng, end: LatLng) {

        fun convert(rawDbl: Double): String {
            // The double is turned into text, and any comma is swapped for a dot so the query
            // always carries decimal points.
            return ("" + rawDbl).replace(",", ".")
        }

        val str_origin = "${convert(start.latitude)},${convert(start.longitude)}"
        val str_dest = "${convert(end.latitude)},${convert(end.longitude)}"

        val url = "https://maps.googleapis.com/maps/api/directions/json?mode=walking&origin=$str_origin&destination=$str_dest"

        // The reply is handled on the request queue's response callback. Each leg of each returned
        // route becomes one red polyline, and a failure shows the error message as a toast.
        val requestJsonObject = JsonObjectRequest(Request.Method.GET, url, JSONObject(),
                Response.Listener<JSONObject> { t ->
                    t.getJSONObjectArray("routes").forEach {
                        it.getJSONObjectArray("legs").forEach {

                            val poly = PolylineOptions().width(10f).color(Color.RED)

                            // Each step adds its start and end location, so the line runs along
                            // step endpoints and not the detailed step geometry.
                            it.getJSONObjectArray("steps").forEach {


                                var latitude = it.getJSONObject("start_location").getDouble("lat")
                                var longitude = it.getJSONObject("start_location").getDouble("lng")
                                poly.add(LatLng(latitude, longitude))

                                latitude = it.getJSONObject("end_location").getDouble("lat")
                                longitude = it.getJSONObject("end_location").getDouble("lng")
                                poly.add(LatLng(latitude, longitude))
                            }
                            map.addPolyline(poly)
                        }
                    }
                }, Response.ErrorListener { volleyError ->
            Toast.makeText(activity, volleyError.message, Toast.LENGTH_LONG).show()
        })

        // Each attempt has a 10000 ms timeout, with one retry using the default backoff
        // multiplier.
        requestJsonObject.retryPolicy = DefaultRetryPolicy(10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // The request is only sent if AppController.instance is non-null; otherwise no path is
        // drawn and no error is shown.
        nl.brileto.designtest.AppController.instance?.enqueueRequest(requestJsonObject)
    }


    // meters
    fun distance(StartP: LatLng, EndP: LatLng): Double {
        val lat1 = StartP.latitude
        val lat2 = EndP.latitude
        val lon1 = StartP.longitude
        val lon2 = EndP.longitude
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        // Haversine formula: a is the squared half-chord between the points, and c is the central
        // angle in radians.
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2)
        val c = 2 * Math.asin(Math.sqrt(a))
        // The angle times a sphere radius of 6366000 m gives the distance. Example: 1° of latitude
        // apart gives c ≈ 0.017453 and about 111,108 m.
        return 6366000 * c
    }

}
