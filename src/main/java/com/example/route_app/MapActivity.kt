/*
 * Takes a list of place names from the launching intent, turns each into a map coordinate,
 * optionally reorders them, and draws one driving route through them with markers and a distance
 * and time summary. onCreate sets up MapKit, search, the driving router and the traffic layer,
 * then hands the names to geocodePoints. That method parses "MY_LOCATION|lat,lon" entries directly
 * and sends every other name as a search limited to a fixed bounding box. Each finished entry
 * bumps a shared counter, and onGeocodeStepFinished proceeds only once the counter equals the
 * input count: it applies the route mode, places markers, fits the camera and requests the route.
 * Search and driving sessions are kept in fields so that later runs and onDestroy can cancel them.
 */
package com.example.route_app

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.RequestPointType
import com.yandex.mapkit.directions.DirectionsFactory
import com.yandex.mapkit.directions.driving.DrivingOptions
import com.yandex.mapkit.directions.driving.DrivingRoute
import com.yandex.mapkit.directions.driving.DrivingRouter
import com.yandex.mapkit.directions.driving.DrivingRouterType
import com.yandex.mapkit.directions.driving.DrivingSession
import com.yandex.mapkit.directions.driving.VehicleOptions
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.map.TextStyle
import com.yandex.mapkit.mapview.MapView
import com.yandex.mapkit.search.Response
import com.yandex.mapkit.search.SearchFactory
import com.yandex.mapkit.search.SearchManager
import com.yandex.mapkit.search.SearchManagerType
import com.yandex.mapkit.search.SearchOptions
import com.yandex.mapkit.search.Session
import com.yandex.mapkit.traffic.TrafficLayer
import com.yandex.runtime.image.ImageProvider

class MapActivity : ComponentActivity() {

    private lateinit var mapView: MapView
    private lateinit var backButton: Button
    private lateinit var routeInfoBar: TextView

    /**
     * Geocoding sessions of the current run, kept so a new run or onDestroy can cancel them before
     * their callbacks fire.
     */
    private val searchSessions = mutableListOf<Session>()
    /**
     * Names of inputs that could not be resolved, filled from callbacks and read once every input
     * has finished to build a single toast.
     */
    private val notFoundPoints = mutableListOf<String>()

    private lateinit var drivingRouter: DrivingRouter
    /**
     * Replaced on every buildDrivingRoute call; the previous session is cancelled first so its
     * callback cannot draw a second polyline.
     */
    private var drivingSession: DrivingSession? = null
    private var routePolyline: PolylineMapObject? = null

    private lateinit var trafficLayer: TrafficLayer

    /**
     * Taken from the "route_mode" extra; any value other than "fixed_optimized" or
     * "full_optimized" keeps the input order.
     */
    private var routeMode: String = "ordered"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContentView so MapKit is ready when the layout inflates the MapView.
        MapKitFactory.initialize(this)
        setContentView(R.layout.activity_map)

        mapView = findViewById(R.id.mapview)
        routeInfoBar = findViewById(R.id.routeInfoBar)
        backButton = findViewById(R.id.backButton)
        // searchManager is lateinit and declared further down, so it only has to be assigned
        // before geocodePoints uses it.
        searchManager = SearchFactory.getInstance().createSearchManager(SearchManagerType.COMBINED)
        drivingRouter = DirectionsFactory.getInstance()
            .createDrivingRouter(DrivingRouterType.ONLINE)
        trafficLayer = MapKitFactory.getInstance()
            .createTrafficLayer(mapView.mapWindow)
        trafficLayer.setTrafficVisible(true)

        backButton.setOnClickListener {
            finish()
        }

        // A missing extra becomes an empty list, which the size check below rejects.
        val points = intent.getStringArrayListExtra("points") ?: arrayListOf()
        routeMode = intent.getStringExtra("route_mode") ?: "ordered"

        mapView.map.move(
            CameraPosition(
                Point(55.796127, 49.106414),
                11.5f,
                0f,
                0f
            )
        )

        // Counts raw inputs, before any lookup; finish plus return stops geocoding from starting
        // at all.
        if (points.size < 2) {
            Toast.makeText(this, "Нужно минимум 2 точки", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        geocodePoints(points)
    }

    private lateinit var searchManager: SearchManager

    private fun geocodePoints(pointNames: List<String>) {
        // Resets state from any earlier run and cancels its pending searches so stale callbacks
        // cannot add to this run's results.
        notFoundPoints.clear()
        searchSessions.forEach { it.cancel() }
        searchSessions.clear()

        // Indexed by input position so results arriving in any order stay aligned with pointNames;
        // null means not found or still pending.
        val foundPoints = MutableList<Point?>(pointNames.size) { null }
        // Captured by every callback and raised exactly once per input, whether it was parsed
        // directly, found, or failed.
        var completedCount = 0
        val completeLock = Any()

        pointNames.forEachIndexed { index, point ->
            // "MY_LOCATION|lat,lon" entries carry coordinates directly and skip the search
            if (point.startsWith("MY_LOCATION|")) {
                // For example "MY_LOCATION|55.7, 49.1" splits into "55.7" and " 49.1", which are
                // trimmed and parsed; a missing or non-numeric part leaves null and records the
                // point as not found.
                val coords = point.removePrefix("MY_LOCATION|").split(",")
                val lat = coords.getOrNull(0)?.trim()?.toDoubleOrNull()
                val lon = coords.getOrNull(1)?.trim()?.toDoubleOrNull()

                if (lat != null && lon != null) {
                    foundPoints[index] = Point(lat, lon)
                } else {
                    notFoundPoints.add("Моё местоположение")
                }

                synchronized(completeLock) {
                    completedCount++
                }

                // The count rises synchronously here, so if every input is a MY_LOCATION entry the
                // last one triggers completion inside this loop.
                onGeocodeStepFinished(pointNames, foundPoints, completedCount)
                return@forEachIndexed
            }

            // Every name is searched only inside this fixed bounding box, with default search
            // options.
            val session = searchManager.submit(
                point,
                Geometry.fromBoundingBox(
                    BoundingBox(
                        Point(55.6, 48.8),
                        Point(55.95, 49.35)
                    )
                ),
                SearchOptions(),
                object : Session.SearchListener {
                    override fun onSearchResponse(response: Response) {
                        // Takes the first geometry that is a point across all result objects in
                        // order; geometries that are not points are skipped, and no usable point
                        // counts as not found.
                        val geoObjects = response.collection.children.mapNotNull { it.obj }
                        val foundPoint = geoObjects
                            .asSequence()
                            .flatMap { it.geometry.asSequence() }
                            .mapNotNull { it.point }
                            .firstOrNull()

                        if (foundPoint == null) {
                            notFoundPoints.add(point)
                        }

                        foundPoints[index] = foundPoint

                        synchronized(completeLock) {
                            completedCount++
                        }

                        onGeocodeStepFinished(pointNames, foundPoints, completedCount)
                    }

                    // A search error is handled the same way as an empty result.
                    override fun onSearchError(error: com.yandex.runtime.Error) {
                        notFoundPoints.add(point)
                        foundPoints[index] = null

                        synchronized(completeLock) {
                            completedCount++
                        }

                        onGeocodeStepFinished(pointNames, foundPoints, completedCount)
                    }
                }
            )

            searchSessions.add(session)
        }
    }

    private fun onGeocodeStepFinished(
        pointNames: List<String>,
        foundPoints: List<Point?>,
        completedCount: Int
    ) {
        // Earlier calls return here; only the call whose count reaches the input size builds the
        // route.
        if (completedCount != pointNames.size) return

        // Numbers follow the original input positions, skipping points that were not found
        var resolvedPoints = foundPoints
            .mapIndexedNotNull { index, point ->
                point?.let {
                    // For example inputs A, B and C with B not found give numbers 1 and 3, and the
                    // name of a MY_LOCATION entry is replaced by a fixed label.
                    ResolvedPoint(
                        number = index + 1,
                        name = if (pointNames[index].startsWith("MY_LOCATION|")) {
                            "Моё местоположение"
                        } else {
                            pointNames[index]
                        },
                        point = it
                    )
                }
            }

        if (notFoundPoints.isNotEmpty()) {
            // A single missing point is named; two or more are only counted.
            val message = if (notFoundPoints.size == 1) {
                "Не найдена точка: ${notFoundPoints.first()}"
            } else {
                "Не удалось найти ${notFoundPoints.size} точек"
            }

            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }

        // Both optimized modes renumber points 1..n in their new order, replacing the original
        // input positions.
        resolvedPoints = when (routeMode) {
            "fixed_optimized" -> optimizeResolvedPointsFixed(resolvedPoints)
            "full_optimized" -> optimizeResolvedPointsFull(resolvedPoints)
            else -> resolvedPoints
        }

        // Checked after filtering and reordering: three inputs with two not found leave one point,
        // so a toast is shown but the activity stays open, unlike the check in onCreate.
        if (resolvedPoints.size < 2) {
            Toast.makeText(
                this,
                "Для маршрута нужно минимум 2 найденные точки",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Markers go first because addMarkers clears all map objects; the route polyline is added
        // later in the driving callback, so it survives this clear.
        addMarkers(resolvedPoints)
        moveCameraToAllPoints(resolvedPoints.map { it.point })
        buildDrivingRoute(resolvedPoints.map { it.point })

        // A placeholder until a route arrives and onDrivingRoutes replaces it with distance and
        // time.
        routeInfoBar.text = "Точек: ${resolvedPoints.size}"

        routeInfoBar.visibility = View.VISIBLE
    }

    private fun addMarkers(points: List<ResolvedPoint>) {
        val mapObjects = mapView.map.mapObjects
        // Removes every map object, including placemarks and any polyline from an earlier run.
        mapObjects.clear()

        val markerIcon = ImageProvider.fromResource(
            this,
            R.drawable.ic_red_marker
        )

        points.forEachIndexed { index, point ->
            mapObjects.addPlacemark().apply {
                geometry = point.point
                setIcon(markerIcon)

                // "Старт" goes to the first point and "Финиш" to the last, even where kept numbers
                // have gaps. Other points show their number.
                val labelText = when {
                    index == 0 -> "Старт"
                    index == points.lastIndex -> "Финиш"
                    else -> point.number.toString()
                }

                // Black text with a white outline placed below the marker.
                setText(
                    labelText,
                    TextStyle().apply {
                        size = 14f
                        color = 0xFF000000.toInt()
                        outlineColor = 0xFFFFFFFF.toInt()
                        placement = TextStyle.Placement.BOTTOM
                        offset = 4f
                    }
                )
            }
        }
    }

    private fun buildDrivingRoute(points: List<Point>) {
        if (points.size < 2) return

        // Every point is a WAYPOINT, so the route stops at each one in list order.
        val requestPoints = points.map { point ->
            RequestPoint(
                point,
                RequestPointType.WAYPOINT,
                null,
                null
            )
        }

        val drivingOptions = DrivingOptions().apply {
            // Only one route is requested, and the callback uses the first one returned.
            routesCount = 1
        }

        val vehicleOptions = VehicleOptions()

        drivingSession?.cancel()

        // Any exception while removing the old polyline is swallowed so the new request still goes
        // out.
        try {
            routePolyline?.parent?.remove(routePolyline!!)
        } catch (_: Exception) {
        }

        routePolyline = null

        drivingSession = drivingRouter.requestRoutes(
            requestPoints,
            drivingOptions,
            vehicleOptions,
            object : DrivingSession.DrivingRouteListener {
                override fun onDrivingRoutes(routes: MutableList<DrivingRoute>) {
                    // With no routes the info bar keeps the point count.
                    if (routes.isEmpty()) return

                    val route = routes[0]

                    routePolyline = mapView.map.mapObjects
                        .addPolyline(route.geometry)
                        .apply {
                            strokeColor = 0xFF0000FF.toInt()
                            strokeWidth = 5f
                        }

                    // Distance is in metres and time in seconds: 12345 m and 5430 s give "12.3 км
                    // • 1 ч 30 мин", and the hours part is dropped under one hour.
                    val distanceKm = route.metadata.weight.distance.value / 1000.0
                    val timeSeconds = route.metadata.weight.time.value.toInt()
                    val hours = timeSeconds / 3600
                    val minutes = (timeSeconds % 3600) / 60
                    val timeText = buildString {
                        if (hours > 0) append("$hours ч ")
                        append("$minutes мин")
                    }

                    // String.format without a locale uses the device default, so the decimal
                    // separator can be a comma.
                    routeInfoBar.text = String.format(
                        "%.1f км • %s",
                        distanceKm,
                        timeText
                    )
                }

                // Only a toast is shown; the old polyline is already removed, so the map shows
                // markers alone.
                override fun onDrivingRoutesError(error: com.yandex.runtime.Error) {
                    Toast.makeText(
                        this@MapActivity,
                        "Ошибка построения маршрута",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )
    }

    private fun moveCameraToAllPoints(points: List<Point>) {
        if (points.isEmpty()) return

        // A single point gets a fixed zoom of 15 because a bounding box around it would have no
        // size.
        if (points.size == 1) {
            mapView.map.move(
                CameraPosition(points.first(), 15f, 0f, 0f)
            )
            return
        }

        // The box spans the min and max of latitude and longitude, padded by 0.02 degrees on every
        // side; points at latitude 55.7 and 55.8 give 55.68 to 55.82, and cameraPosition fits the
        // view to that box.
        val lat1 = points.minOf { it.latitude }
        val lat2 = points.maxOf { it.latitude }
        val lon1 = points.minOf { it.longitude }
        val lon2 = points.maxOf { it.longitude }

        val border = 0.02

        val boundingBox = BoundingBox(
            Point(lat1 - border, lon1 - border),
            Point(lat2 + border, lon2 + border)
        )

        val cameraPosition = mapView.map.cameraPosition(
            Geometry.fromBoundingBox(boundingBox)
        )

        mapView.map.move(cameraPosition)
    }

    // Squared planar distance in degrees; only used to compare orderings
    private fun pointDistance(a: Point, b: Point): Double {
        // Latitude and longitude degrees count equally; for example a difference of (3, 4) returns
        // 25.
        val latDiff = a.latitude - b.latitude
        val lonDiff = a.longitude - b.longitude

        return latDiff * latDiff + lonDiff * lonDiff
    }

    /**
     * Keeps the first and last points in place, reorders only those between them, and renumbers
     * the result 1..n; with two or fewer points nothing moves.
     */
    private fun optimizeResolvedPointsFixed(points: List<ResolvedPoint>): List<ResolvedPoint> {
        if (points.size <= 2) {
            return points.mapIndexed { index, point ->
                point.copy(number = index + 1)
            }
        }

        val start = points.first()
        val finish = points.last()
        val middlePoints = points.drop(1).dropLast(1)

        if (middlePoints.isEmpty()) {
            return points.mapIndexed { index, point ->
                point.copy(number = index + 1)
            }
        }

        // Exhaustive search for small inputs, nearest-neighbour otherwise
        val bestMiddle = when {
            // Six middle points mean 720 orders to score; from seven on, the greedy pass is used,
            // which starts from the start point and ignores the finish.
            middlePoints.size <= 6 -> {
                findBestPermutationFixed(
                    middlePoints = middlePoints,
                    startPoint = start.point,
                    endPoint = finish.point
                )
            }

            else -> {
                greedyOptimizeMiddlePoints(
                    startPoint = start.point,
                    points = middlePoints
                )
            }
        }

        val optimizedPoints = listOf(start) + bestMiddle + listOf(finish)

        return optimizedPoints.mapIndexed { index, point ->
            point.copy(number = index + 1)
        }
    }

    /**
     * Reorders all points freely, including which one comes first, and scores an open path with no
     * return leg; up to eight points means 40320 permutations.
     */
    private fun optimizeResolvedPointsFull(points: List<ResolvedPoint>): List<ResolvedPoint> {
        if (points.size <= 2) {
            return points.mapIndexed { index, point ->
                point.copy(number = index + 1)
            }
        }

        val bestPoints = when {
            points.size <= 8 -> {
                findBestPermutationFull(points)
            }

            else -> {
                greedyOptimizeAllPoints(points)
            }
        }

        return bestPoints.mapIndexed { index, point ->
            point.copy(number = index + 1)
        }
    }

    /**
     * Backtracking over every order: the item taken at index i is put back at the same index, so
     * the next loop step sees remaining unchanged. Only a strictly shorter total replaces the
     * best, so among equal totals the first order found is kept, and current is copied because it
     * keeps changing.
     */
    private fun findBestPermutationFixed(
        middlePoints: List<ResolvedPoint>,
        startPoint: Point,
        endPoint: Point
    ): List<ResolvedPoint> {
        var bestOrder = middlePoints
        var bestDistance = Double.MAX_VALUE

        fun permute(
            current: MutableList<ResolvedPoint>,
            remaining: MutableList<ResolvedPoint>
        ) {
            if (remaining.isEmpty()) {
                val distance = calculateRouteDistance(
                    orderedMiddle = current,
                    startPoint = startPoint,
                    endPoint = endPoint
                )

                if (distance < bestDistance) {
                    bestDistance = distance
                    bestOrder = current.toList()
                }

                return
            }

            for (i in remaining.indices) {
                val item = remaining.removeAt(i)

                current.add(item)
                permute(current, remaining)
                current.removeAt(current.lastIndex)

                remaining.add(i, item)
            }
        }

        permute(
            current = mutableListOf(),
            remaining = middlePoints.toMutableList()
        )

        return bestOrder
    }

    /**
     * Same backtracking as the fixed variant, but over the whole list and scored with
     * calculateFullRouteDistance.
     */
    private fun findBestPermutationFull(points: List<ResolvedPoint>): List<ResolvedPoint> {
        var bestOrder = points
        var bestDistance = Double.MAX_VALUE

        fun permute(
            current: MutableList<ResolvedPoint>,
            remaining: MutableList<ResolvedPoint>
        ) {
            if (remaining.isEmpty()) {
                val distance = calculateFullRouteDistance(current)

                if (distance < bestDistance) {
                    bestDistance = distance
                    bestOrder = current.toList()
                }

                return
            }

            for (i in remaining.indices) {
                val item = remaining.removeAt(i)

                current.add(item)
                permute(current, remaining)
                current.removeAt(current.lastIndex)

                remaining.add(i, item)
            }
        }

        permute(
            current = mutableListOf(),
            remaining = points.toMutableList()
        )

        return bestOrder
    }

    /**
     * Nearest neighbour from startPoint: it repeatedly takes the closest remaining point, and ties
     * go to the earlier one in the list.
     */
    private fun greedyOptimizeMiddlePoints(
        startPoint: Point,
        points: List<ResolvedPoint>
    ): List<ResolvedPoint> {
        val result = mutableListOf<ResolvedPoint>()
        val remaining = points.toMutableList()

        var currentPoint = startPoint

        while (remaining.isNotEmpty()) {
            val nearestPoint = remaining.minByOrNull { point ->
                pointDistance(currentPoint, point.point)
            } ?: break

            result.add(nearestPoint)
            remaining.remove(nearestPoint)
            currentPoint = nearestPoint.point
        }

        return result
    }

    /**
     * Nearest neighbour that keeps the first input point first and then repeatedly appends the
     * closest remaining one.
     */
    private fun greedyOptimizeAllPoints(points: List<ResolvedPoint>): List<ResolvedPoint> {
        if (points.isEmpty()) return emptyList()

        val result = mutableListOf<ResolvedPoint>()
        val remaining = points.toMutableList()

        val start = remaining.removeAt(0)
        result.add(start)

        var currentPoint = start

        while (remaining.isNotEmpty()) {
            // minBy would throw on an empty list, but the loop condition guarantees at least one
            // element.
            val nearestPoint = remaining.minBy { point ->
                pointDistance(currentPoint.point, point.point)
            }

            result.add(nearestPoint)
            remaining.remove(nearestPoint)
            currentPoint = nearestPoint
        }

        return result
    }

    /**
     * Sums start to the first middle point, each consecutive pair, and the last middle point to
     * the end; with an empty middle it is just start to end.
     */
    private fun calculateRouteDistance(
        orderedMiddle: List<ResolvedPoint>,
        startPoint: Point,
        endPoint: Point
    ): Double {
        var distance = 0.0
        var previousPoint = startPoint

        orderedMiddle.forEach { point ->
            distance += pointDistance(previousPoint, point.point)
            previousPoint = point.point
        }

        distance += pointDistance(previousPoint, endPoint)

        return distance
    }

    /**
     * Sums consecutive pairs only, with no leg back to the first point.
     */
    private fun calculateFullRouteDistance(points: List<ResolvedPoint>): Double {
        if (points.size <= 1) return 0.0

        var distance = 0.0

        for (i in 0 until points.lastIndex) {
            distance += pointDistance(points[i].point, points[i + 1].point)
        }

        return distance
    }

    override fun onStart() {
        super.onStart()
        // MapKit is started before the view, and onStop reverses the order by stopping the view
        // before MapKit.
        MapKitFactory.getInstance().onStart()
        mapView.onStart()
    }

    override fun onStop() {
        mapView.onStop()
        MapKitFactory.getInstance().onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Cancels pending route and search requests so their callbacks cannot run against a
        // destroyed activity.
        drivingSession?.cancel()
        searchSessions.forEach { it.cancel() }
        super.onDestroy()
    }
}
