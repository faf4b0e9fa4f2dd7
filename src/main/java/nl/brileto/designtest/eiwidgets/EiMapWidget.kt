/*
 * Shows a Google map with a marker for each entry in the parsed data, and tags each marker with
 * its link. configureView drives the MapView lifecycle and requests the map; onMapReady later adds
 * the markers, routes info-window taps to openLink, and positions the camera according to how many
 * markers there are.
 */
package nl.brileto.designtest.eiwidgets

import android.os.Bundle
import android.view.View

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiMapWidget
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.FullscreenWidget

import org.json.JSONObject

/**
 * A map filling the page with the markers; tapping a marker's info window opens its link
 */
class EiMapWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent), OnMapReadyCallback, FullscreenWidget {
    val data = DataStructureEiMapWidget(obj)

    override fun configureView(view: View) {
        val mapView = view.findViewById<MapView>(R.id.mapView)
        // onCreate must run before getMapAsync; an empty Bundle restores no saved state.
        mapView.onCreate(Bundle())
        mapView.getMapAsync(this)
        mapView.onResume()
    }

    override fun onMapReady(map: GoogleMap) {
        // Removes markers left by an earlier call on the same map before adding the current ones.
        map.clear()
        data.markers.forEach {
            map.addMarker(MarkerOptions().position(LatLng(it.latitude, it.longitude)).title(it.title).snippet(it.subtitle))?.tag = it.link
        }
        map.setOnInfoWindowClickListener { marker ->
            (marker.tag as? Link)?.let { openLink(it) }
        }

        when (data.markers.size) {
            0 -> {}
            // A single marker is centred at data.zoom, which is 14 unless the JSON sets a zoom.
            1 -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(data.markers[0].latitude, data.markers[0].longitude), data.zoom))
            else -> {
                val bounds = LatLngBounds.Builder()
                data.markers.forEach { bounds.include(LatLng(it.latitude, it.longitude)) }
                // newLatLngBounds needs a laid-out map, so the move waits for the load callback
                // and uses 100 px of edge padding; for example, markers at (52.0, 4.0) and (52.1,
                // 4.2) span exactly that box.
                map.setOnMapLoadedCallback { map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100)) }
            }
        }
    }

    override fun viewResourceIdentifier(): Int = R.layout.ei_map_widget
}
