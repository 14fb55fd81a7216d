// Stand-in for Yandex MapKit (no registry serves it here): geometry values.
package com.yandex.mapkit.geometry

data class Point(val latitude: Double, val longitude: Double)

data class BoundingBox(val southWest: Point, val northEast: Point)

class Polyline(val points: List<Point>)

class Geometry private constructor(val point: Point?, val boundingBox: BoundingBox?) {
    companion object {
        fun fromPoint(point: Point) = Geometry(point, null)

        fun fromBoundingBox(boundingBox: BoundingBox) = Geometry(null, boundingBox)
    }
}
