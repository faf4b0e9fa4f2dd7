/*
 * Reads markers from the "map" extra, places them on a Google map and fits the camera around them.
 * onCreate parses everything after the first colon of the extra as JSON, so "intern-maps:{...}"
 * yields the object; a missing extra gives an empty list. onMapReady adds one marker per point,
 * with its title and description, and collects their positions into bounds.
 */
package nl.brileto.designtest.activities

import android.os.Bundle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.widgets.MapsWidget
import org.json.JSONObject

/** Shows the markers of the extra `map` (the link `intern-maps:{"markers": [...]}`, the markers of maps_widget) on a map. */
class MapsActivity : BaseActivity(), OnMapReadyCallback {
    private lateinit var markers: List<MapsWidget.Point>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.maps_activity)
        // If the extra has no colon, substringAfter returns the whole string, so a bare JSON
        // object also works.
        markers = JSONObject(intent.getStringExtra("map")?.substringAfter(':') ?: "{}").getJSONObjectArray("markers").map { MapsWidget.Point(it) }
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        if (markers.isEmpty()) return
        val bounds = LatLngBounds.builder()
        markers.forEach {
            val position = LatLng(it.latitude, it.longitude)
            map.addMarker(MarkerOptions().position(position).title(it.title).snippet(it.description))
            bounds.include(position)
        }
        // The camera moves only after the map has loaded, since bounds with padding need the map's
        // size; 100 is the padding in pixels. An empty list returns earlier, because building
        // bounds from no points throws.
        map.setOnMapLoadedCallback { map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100)) }
    }
}
