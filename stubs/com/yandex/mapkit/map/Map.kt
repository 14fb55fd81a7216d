// Stand-in for Yandex MapKit (no registry serves it here): a map that keeps what is put on it and
// draws nothing.
package com.yandex.mapkit.map

import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.runtime.image.ImageProvider
import kotlin.math.ln
import kotlin.math.max

data class CameraPosition(val target: Point, val zoom: Float, val azimuth: Float, val tilt: Float)

class Map {
    val mapObjects = MapObjectCollection()
    var cameraPosition: CameraPosition? = null
        private set

    fun move(position: CameraPosition) {
        cameraPosition = position
    }

    // Centres on the geometry's box, zoomed so that the box's larger side fits the world's 360°.
    fun cameraPosition(geometry: Geometry): CameraPosition {
        // The map view's size plays no part here, unlike MapKit, which fits the geometry into the
        // visible area.
        val box = geometry.boundingBox!!
        val south = box.southWest
        val north = box.northEast
        val span = max(north.latitude - south.latitude, north.longitude - south.longitude)
        val centre = Point((south.latitude + north.latitude) / 2, (south.longitude + north.longitude) / 2)
        return CameraPosition(centre, (ln(360 / span) / ln(2.0)).toFloat(), 0f, 0f)
    }
}

class MapWindow(val map: Map)

open class MapObject(val parent: MapObjectCollection)

class MapObjectCollection {
    val objects = mutableListOf<MapObject>()

    fun addPlacemark() = PlacemarkMapObject(this).also { objects.add(it) }

    fun addPolyline(polyline: Polyline) = PolylineMapObject(this, polyline).also { objects.add(it) }

    fun remove(mapObject: MapObject) {
        objects.remove(mapObject)
    }

    fun clear() = objects.clear()
}

class PlacemarkMapObject(parent: MapObjectCollection) : MapObject(parent) {
    lateinit var geometry: Point
    var image: ImageProvider? = null
        private set
    var text = ""
        private set

    fun setIcon(icon: ImageProvider) {
        image = icon
    }

    /**
     * style is ignored here, unlike MapKit, which draws the text with it.
     */
    fun setText(text: String, style: TextStyle) {
        this.text = text
    }
}

class PolylineMapObject(parent: MapObjectCollection, val geometry: Polyline) : MapObject(parent) {
    var strokeColor = 0
    var strokeWidth = 0f
}

class TextStyle {
    var size = 0f
    var color = 0
    var outlineColor = 0
    var placement = Placement.CENTER
    var offset = 0f

    enum class Placement { CENTER, BOTTOM }
}
