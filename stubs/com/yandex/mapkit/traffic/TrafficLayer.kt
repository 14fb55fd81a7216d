// Stand-in for Yandex MapKit (no registry serves it here): the traffic layer, kept as a flag.
package com.yandex.mapkit.traffic

class TrafficLayer {
    var isTrafficVisible = false
        private set

    fun setTrafficVisible(on: Boolean) {
        isTrafficVisible = on
    }
}
