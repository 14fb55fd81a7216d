/*
 * Launches MapActivity with a point list and a route mode, then reads back what it produced:
 * toasts, placemark labels, the single polyline's latitudes, the info bar text and the camera
 * target. Searches and routes are answered through PendingAnswer on the main looper, so launch
 * idles that looper after setup before any check. Points come as "lat, lon" text, names that the
 * search code knows in Kazan, or MY_LOCATION entries.
 */
package com.example.route_app

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.yandex.mapkit.map.PlacemarkMapObject
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.mapview.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    private fun launch(mode: String, vararg points: String): ActivityController<MapActivity> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MapActivity::class.java)
            .putStringArrayListExtra("points", arrayListOf(*points))
            .putExtra("route_mode", mode)
        return Robolectric.buildActivity(MapActivity::class.java, intent).setup()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private val MapActivity.mapObjects get() = findViewById<MapView>(R.id.mapview).map.mapObjects.objects

    private val MapActivity.labels get() = mapObjects.filterIsInstance<PlacemarkMapObject>().map { it.text }

    /**
     * single() fails the test unless exactly one route line was drawn.
     */
    private val MapActivity.routeLatitudes
        get() = mapObjects.filterIsInstance<PolylineMapObject>().single().geometry.points.map { it.latitude }

    private val MapActivity.infoBar get() = findViewById<TextView>(R.id.routeInfoBar).text.toString()

    /**
     * All points share longitude 49.1, so the shortest order is simply by latitude, which makes
     * the expected orders easy to read.
     */
    private fun line(vararg latitudes: Double) = latitudes.map { "$it, 49.1" }.toTypedArray()

    @Test
    fun fewerThanTwoPointsFinishes() {
        val activity = launch("ordered", "Кремль").get()
        assertEquals("Нужно минимум 2 точки", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun orderedRouteHasMarkersLineAndInfo() {
        val activity = launch("ordered", "55.80, 49.10", "Казанский кремль", "MY_LOCATION|55.0,49.1").get()
        assertEquals(listOf("Старт", "2", "Финиш"), activity.labels)
        // Кремль resolves to 55.7985, and the MY_LOCATION entry is used as given.
        assertEquals(listOf(55.80, 55.7985, 55.0), activity.routeLatitudes)
        // 89.2 km at 30 km/h is about 2.973 h, shown as 2 h 58 min.
        assertEquals("89.2 км • 2 ч 58 мин", activity.infoBar)
        val camera = activity.findViewById<MapView>(R.id.mapview).map.cameraPosition!!.target
        // The camera centres on the points' box: (55.0 + 55.80) / 2 = 55.4 and (49.1 + 49.106) / 2
        // = 49.103.
        assertEquals(55.4, camera.latitude, 1e-9)
        assertEquals(49.103, camera.longitude, 1e-9)
    }

    @Test
    fun fixedOptimizedKeepsEndsAndShortensMiddle() {
        // Both runs keep the first and last input points and put the middle in latitude order; the
        // names expect an exhaustive search for six points and a greedy one for nine.
        val exhaustive = launch("fixed_optimized", *line(55.70, 55.90, 55.75, 55.85, 55.80, 55.95)).get()
        assertEquals(listOf(55.70, 55.75, 55.80, 55.85, 55.90, 55.95), exhaustive.routeLatitudes)
        assertEquals(listOf("Старт", "2", "3", "4", "5", "Финиш"), exhaustive.labels)
        val greedy = launch("fixed_optimized", *line(55.70, 55.90, 55.75, 55.85, 55.80, 55.72, 55.88, 55.78, 55.95)).get()
        assertEquals(listOf(55.70, 55.72, 55.75, 55.78, 55.80, 55.85, 55.88, 55.90, 55.95), greedy.routeLatitudes)
    }

    @Test
    fun fullOptimizedReordersEveryPoint() {
        // Here the first input point, 55.80, is not kept at the start.
        val exhaustive = launch("full_optimized", *line(55.80, 55.70, 55.90, 55.75, 55.85)).get()
        assertEquals(listOf(55.70, 55.75, 55.80, 55.85, 55.90), exhaustive.routeLatitudes)
        val greedy = launch("full_optimized", *line(55.70, 55.90, 55.75, 55.85, 55.80, 55.72, 55.88, 55.78, 55.95)).get()
        assertEquals(listOf(55.70, 55.72, 55.75, 55.78, 55.80, 55.85, 55.88, 55.90, 55.95), greedy.routeLatitudes)
    }

    @Test
    fun pointsNotFoundAreReported() {
        // One unknown name gives a toast naming it, and the two found points become start and
        // finish.
        val one = launch("ordered", "Кремль", "Nowhere", "вокзал").get()
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("Не найдена точка: Nowhere", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Старт", "Финиш"), one.labels)
        val two = launch("ordered", "Nowhere", "MY_LOCATION|bad", "Кремль", "вокзал").get()
        assertEquals("Не удалось найти 2 точек", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Старт", "Финиш"), two.labels)
        // The blank entry fails the search and leaves one found point, which is too few for a
        // route, so nothing is put on the map.
        val few = launch("ordered", "Кремль", " ")
        assertTrue(ShadowToast.showedToast("Не найдена точка:  "))
        assertEquals("Для маршрута нужно минимум 2 найденные точки", ShadowToast.getTextOfLatestToast())
        assertTrue(few.get().mapObjects.isEmpty())
    }

    @Test
    fun refusedRouteGivesError() {
        // Latitude 95 passes the search as coordinates, but the router rejects it as out of range.
        launch("ordered", "Кремль", "95, 49.1")
        assertEquals("Ошибка построения маршрута", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backButtonFinishes() {
        val activity = launch("ordered", "Кремль", "вокзал").get()
        activity.findViewById<android.view.View>(R.id.backButton).performClick()
        assertTrue(activity.isFinishing)
    }
}
