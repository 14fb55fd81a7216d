package com.example.route_app

import com.yandex.mapkit.geometry.Point

// A found point with its number on the map and the name shown for it.
data class ResolvedPoint(val number: Int, val name: String, val point: Point)
