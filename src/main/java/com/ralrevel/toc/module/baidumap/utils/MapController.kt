/*
 * Wraps a Baidu MapView so callers can center and zoom the map, show the device's own position
 * marker, and learn the map center after each pan or zoom. initMap must run first: it stores the
 * BaiduMap, registers this object as the status listener and applies the UI setup. Until then
 * moveToLocation does nothing and showLocation throws. Finished status changes reach
 * mapStatusListener as the new center.
 */
package com.ralrevel.toc.module.baidumap.utils

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.LogoPosition
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.privetor.activity.R

class MapController(val mapView: MapView) : BaiduMap.OnMapStatusChangeListener {

    /**
     * Null until initMap reads it from mapView.
     */
    private var baiduMap: BaiduMap? = null
    /**
     * Receives the map center after each finished status change; the value is null when the SDK
     * passes no status.
     */
    var mapStatusListener: ((LatLng?) -> Unit)? = null

    private fun setupMap(mapView: MapView, baiduMap: BaiduMap) {
        mapView.setLogoPosition(LogoPosition.logoPostionleftBottom)
        // Must be on for the location data set by showLocation to be drawn.
        baiduMap.isMyLocationEnabled = true
        mapView.showZoomControls(false)
        mapView.showScaleControl(false)
    }

    fun animateToPosition(baiduMap: BaiduMap, mapLevel: Float, lat: Double, lng: Double) {
        val msu = LatLng(lat, lng)
        val builder = MapStatus.Builder()
        builder.target(msu).zoom(mapLevel)
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
    }

    fun initMap(mapLevel: Float, lat: Double, lng: Double) {
        baiduMap = mapView.map
        baiduMap?.apply {
            setOnMapStatusChangeListener(this@MapController)
            setupMap(mapView, this)
            animateToPosition(this, mapLevel, lat, lng)
        }
    }

    fun moveToLocation(lat: Double, lng: Double) {
        val msu = LatLng(lat, lng)
        val builder = MapStatus.Builder()
        // Unlike initMap, always zooms to level 16.
        builder.target(msu).zoom(16f)
        baiduMap?.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
    }

    fun showLocation(lat: Double, lng: Double, accuracy: Float = 0f) {
        val configuration = MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, BitmapDescriptorFactory.fromResource(R.drawable.icon_map_current))
        val data = MyLocationData.Builder().latitude(lat).longitude(lng).accuracy(accuracy).build()
        // Non-null assertion: throws if initMap has not run.
        baiduMap!!.setMyLocationConfiguration(configuration)
        baiduMap!!.setMyLocationData(data)
    }

    override fun onMapStatusChangeFinish(mapStatus: MapStatus?) {
        val centerLat = mapStatus?.target
        mapStatusListener?.invoke(centerLat)
    }

    override fun onMapStatusChange(mapStatus: MapStatus?) {}
    override fun onMapStatusChangeStart(mapStatus: MapStatus?) {}
    override fun onMapStatusChangeStart(mapStatus: MapStatus?, i: Int) {}
}
