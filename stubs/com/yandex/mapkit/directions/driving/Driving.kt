// Stand-in for Yandex MapKit (no registry serves it here; its router is an online server): one
// route through the points in order, its length along great circles, its time at a city speed,
// answered later on the main looper.
package com.yandex.mapkit.directions.driving

import com.yandex.mapkit.LocalizedValue
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.runtime.Error
import com.yandex.runtime.PendingAnswer
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

private const val EARTH_RADIUS_M = 6_371_000.0
private const val CITY_SPEED_M_PER_S = 30 / 3.6

enum class DrivingRouterType { ONLINE }

class DrivingOptions {
    var routesCount: Int? = null
}

class VehicleOptions

class Weight(val time: LocalizedValue, val distance: LocalizedValue)

class DrivingRouteMetadata(val weight: Weight)

class DrivingRoute(val geometry: Polyline, val metadata: DrivingRouteMetadata)

class DrivingRouter {
    /**
     * drivingOptions and vehicleOptions are ignored here, so routesCount changes nothing, unlike
     * MapKit's router, which builds its request from them.
     */
    fun requestRoutes(
        points: List<RequestPoint>,
        drivingOptions: DrivingOptions,
        vehicleOptions: VehicleOptions,
        listener: DrivingSession.DrivingRouteListener
    ): DrivingSession {
        val path = points.map { it.point }
        if (path.size < 2 || path.any { abs(it.latitude) > 90 || abs(it.longitude) > 180 }) {
            return DrivingSession { listener.onDrivingRoutesError(object : Error {}) }
        }
        val distance = path.zipWithNext(::greatCircleMetres).sum()
        val weight = Weight(LocalizedValue(distance / CITY_SPEED_M_PER_S), LocalizedValue(distance))
        val route = DrivingRoute(Polyline(path), DrivingRouteMetadata(weight))
        return DrivingSession { listener.onDrivingRoutes(mutableListOf(route)) }
    }

    // Haversine formula.
    private fun greatCircleMetres(a: Point, b: Point): Double {
        val lat1 = Math.toRadians(a.latitude)
        val lat2 = Math.toRadians(b.latitude)
        val halfLat = sin((lat2 - lat1) / 2)
        val halfLon = sin(Math.toRadians(b.longitude - a.longitude) / 2)
        return 2 * EARTH_RADIUS_M * asin(sqrt(halfLat * halfLat + cos(lat1) * cos(lat2) * halfLon * halfLon))
    }
}

class DrivingSession internal constructor(answer: () -> Unit) : PendingAnswer(answer) {
    interface DrivingRouteListener {
        fun onDrivingRoutes(routes: MutableList<DrivingRoute>)

        fun onDrivingRoutesError(error: Error)
    }
}
