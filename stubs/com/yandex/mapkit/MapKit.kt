// Stand-in for Yandex MapKit (no registry serves it here): the entry point and request types.
package com.yandex.mapkit

import android.content.Context
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.traffic.TrafficLayer

object MapKitFactory {
    fun initialize(context: Context) {}

    fun getInstance(): MapKitFactory = this

    fun onStart() {}

    fun onStop() {}

    fun createTrafficLayer(mapWindow: MapWindow) = TrafficLayer()
}

enum class RequestPointType { WAYPOINT }

class RequestPoint(val point: Point, type: RequestPointType, pointContext: String?, drivingArrivalPointId: String?)

class LocalizedValue(val value: Double)
