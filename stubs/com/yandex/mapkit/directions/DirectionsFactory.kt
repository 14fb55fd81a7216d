// Stand-in for Yandex MapKit (no registry serves it here): gives the driving router.
package com.yandex.mapkit.directions

import com.yandex.mapkit.directions.driving.DrivingRouter
import com.yandex.mapkit.directions.driving.DrivingRouterType

object DirectionsFactory {
    fun getInstance(): DirectionsFactory = this

    fun createDrivingRouter(type: DrivingRouterType) = DrivingRouter()
}
