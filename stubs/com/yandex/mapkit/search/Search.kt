// Stand-in for Yandex MapKit (no registry serves it here; its geocoder is an online server): finds
// "lat, lon" text and the names of a few places in Kazan, and answers later on the main looper.
package com.yandex.mapkit.search

import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.runtime.Error
import com.yandex.runtime.PendingAnswer

// Real places in Kazan, found when the text contains the name, whatever its case.
private val PLACES = mapOf(
    "кремль" to Point(55.7985, 49.1060),
    "вокзал" to Point(55.7880, 49.0996),
    "баумана" to Point(55.7887, 49.1190),
    "кольцо" to Point(55.7873, 49.1223),
    "казань арена" to Point(55.8207, 49.1613),
)

enum class SearchManagerType { COMBINED }

class SearchOptions

object SearchFactory {
    fun getInstance(): SearchFactory = this

    fun createSearchManager(type: SearchManagerType) = SearchManager()
}

class GeoObject(val geometry: List<Geometry>)

class GeoObjectCollection(val children: List<Item>) {
    class Item(val obj: GeoObject?)
}

class Response(val collection: GeoObjectCollection)

class SearchManager {
    fun submit(text: String, geometry: Geometry, options: SearchOptions, listener: Session.SearchListener): Session {
        if (text.isBlank()) return Session { listener.onSearchError(object : Error {}) }
        val coordinates = text.split(",").map { it.trim().toDoubleOrNull() }
        val point = if (coordinates.size == 2 && coordinates.all { it != null }) {
            Point(coordinates[0]!!, coordinates[1]!!)
        } else {
            PLACES.entries.firstOrNull { text.contains(it.key, ignoreCase = true) }?.value
        }
        val found = listOfNotNull(point).map { GeoObjectCollection.Item(GeoObject(listOf(Geometry.fromPoint(it)))) }
        return Session { listener.onSearchResponse(Response(GeoObjectCollection(found))) }
    }
}

class Session internal constructor(answer: () -> Unit) : PendingAnswer(answer) {
    interface SearchListener {
        fun onSearchResponse(response: Response)

        fun onSearchError(error: Error)
    }
}
