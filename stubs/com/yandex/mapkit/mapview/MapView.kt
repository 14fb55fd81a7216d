// Stand-in for Yandex MapKit (no registry serves it here): a plain View holding the map; it draws
// nothing.
package com.yandex.mapkit.mapview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapWindow

class MapView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val map = Map()
    val mapWindow = MapWindow(map)

    fun onStart() {}

    fun onStop() {}
}
