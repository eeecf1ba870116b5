/*
 * Wraps AMap's location, POI search and distance services behind static methods that answer
 * through an OnLocationCallback instead of a return value. Each service call first sets AMap's
 * privacy flags through agreePrivacy and then starts an asynchronous request; both its listener
 * and the catch for a failed setup post the result through sMainHandler. Failed lookups fall back
 * instead of staying silent: a location uses the device's newest last known fix, a POI search
 * yields an empty list, and a distance becomes the straight-line figure. The map helpers and the
 * city dialog act directly on the caller's objects.
 */
package com.zendatra.bjt.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.zendatra.bjt.entity.SystemAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AMap location, POI search, distance and map helpers. Every result reaches the caller's
 * OnLocationCallback on the main thread.
 */
public class MyLocation {

    /**
     * Tied to the main looper, so each posted result runs on the UI thread whatever thread AMap
     * answered on.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /** Zoom used when centring the map on a point. */
    private static final float MAP_ZOOM = 17f;

    /**
     * The Object is an AMapLocation, a List of SystemAddress, a DistanceResult or a String,
     * depending on the method; callers cast it.
     */
    public interface OnLocationCallback {
        void callback(Object object);
    }

    /**
     * AMap wants the privacy-shown and privacy-agreed flags set before its location and search
     * clients are created; both SDKs are set on each call.
     */
    private static void agreePrivacy(Context context) {
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        ServiceSettings.updatePrivacyShow(context, true, true);
        ServiceSettings.updatePrivacyAgree(context, true);
    }

    /**
     * One location fix as an AMapLocation. AMap's client is asked first; when it fails, the
     * device's last known fix is used; with neither, the AMapLocation carries AMap's error code.
     */
    public static void getLonLat(Context context, final OnLocationCallback callback) {
        // The client and the last-fix lookup use the application context, so nothing here keeps
        // the caller's Activity.
        final Context app = context.getApplicationContext();
        try {
            agreePrivacy(app);
            final AMapLocationClient client = new AMapLocationClient(app);
            AMapLocationClientOption option = new AMapLocationClientOption();
            // One fix only: the listener then destroys the client to release it.
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            client.setLocationOption(option);
            client.setLocationListener(location -> {
                client.onDestroy();
                deliverFix(app, location, callback);
            });
            client.startLocation();
        } catch (Throwable e) {
            AMapLocation failed = new AMapLocation("");
            failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            failed.setErrorInfo(String.valueOf(e));
            deliverFix(app, failed, callback);
        }
    }

    private static void deliverFix(Context context, AMapLocation location, final OnLocationCallback callback) {
        AMapLocation result = location;
        // Trace: a failed AMapLocation with a last known fix present yields that fix; with no last
        // fix the failed location is passed on with AMap's own error code; only a null location
        // gets ERROR_CODE_FAILURE_LOCATION here.
        if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            Location last = lastKnownLocation(context);
            if (last != null) {
                result = new AMapLocation(last);
            } else if (location == null) {
                result = new AMapLocation("");
                result.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            }
        }
        final AMapLocation fix = result;
        sMainHandler.post(() -> callback.callback(fix));
    }

    private static Location lastKnownLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        Location best = null;
        // Only enabled providers are asked, and the newest fix by time wins.
        for (String provider : lm.getProviders(true)) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                // A provider that throws SecurityException is skipped, so without location
                // permission the result is null.
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException e) {
                // no location permission
            }
        }
        return best;
    }

    /** Places near (lat, lng), one page, as a List of SystemAddress (empty on failure). */
    public static void getNearAddressList(Context context, String city, double lat, double lng,
                                          int pageNo, int pageCount, OnLocationCallback callback) {
        // Empty keyword with several POI types joined by |, limited to city.
        PoiSearch.Query query = new PoiSearch.Query("", "商务住宅|生活服务|餐饮服务|公司企业", city);
        query.setPageSize(pageCount);
        query.setPageNum(pageNo);
        // Radius of 1000 m around (lat, lng).
        searchPoi(context, query, new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 1000), callback);
    }

    /** Places matching keyword in city, one page, distances from point, as a List of SystemAddress. */
    public static void doSearchQuery(Context context, String keyword, String city, int pageNo, int pageCount,
                                     LatLonPoint point, OnLocationCallback callback) {
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
        query.setPageSize(pageCount);
        query.setPageNum(pageNo);
        // No bound here: the search covers the city, and the point only sets where distances are
        // measured from.
        query.setLocation(point);
        searchPoi(context, query, null, callback);
    }

    private static void searchPoi(Context context, PoiSearch.Query query, PoiSearch.SearchBound bound,
                                  final OnLocationCallback callback) {
        try {
            agreePrivacy(context.getApplicationContext());
            PoiSearch search = new PoiSearch(context, query);
            if (bound != null) search.setBound(bound);
            search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int code) {
                    List<SystemAddress> list = new ArrayList<>();
                    // An error code, a null result or a null POI list leaves the list empty, so
                    // the caller gets an empty List instead of no callback.
                    if (code == AMapException.CODE_AMAP_SUCCESS && result != null && result.getPois() != null) {
                        for (PoiItem poi : result.getPois()) {
                            SystemAddress a = new SystemAddress();
                            a.Name = poi.getTitle();
                            a.City = poi.getCityName();
                            a.AdName = poi.getAdName();
                            a.Snippet = poi.getSnippet();
                            // Lat and Lng keep their defaults when the POI has no point.
                            a.Distance = poi.getDistance();
                            if (poi.getLatLonPoint() != null) {
                                a.Lat = poi.getLatLonPoint().getLatitude();
                                a.Lng = poi.getLatLonPoint().getLongitude();
                            }
                            list.add(a);
                        }
                    }
                    sMainHandler.post(() -> callback.callback(list));
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int code) {
                }
            });
            search.searchPOIAsyn();
        } catch (Throwable e) {
            // A failed setup still answers, with an empty list.
            sMainHandler.post(() -> callback.callback(new ArrayList<SystemAddress>()));
        }
    }

    /** Adds a marker drawn from markerView at (lat, lng); with moveToCenter the map is centred there. */
    public static void setMarker(Context context, AMap aMap, View markerView, double lat, double lng, boolean moveToCenter) {
        LatLng latLng = new LatLng(lat, lng);
        // fromView renders markerView to a bitmap at this moment, so later changes to the view do
        // not update the marker.
        aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(markerView)));
        if (moveToCenter) moveToMapCenter(context, aMap, lat, lng);
    }

    public static void moveToMapCenter(Context context, AMap aMap, double lat, double lng) {
        // Jumps to the point at zoom MAP_ZOOM, with no animation.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), MAP_ZOOM));
    }

    /** Asks for a city name (prefilled with MyApplication.mCity); the callback gets it as a String. */
    public static void startCityPicket(Activity activity, final OnLocationCallback callback) {
        // Free-text entry: the callback gets whatever was typed, trimmed and possibly empty;
        // Cancel closes the dialog without calling back.
        final EditText edit = new EditText(activity);
        edit.setSingleLine();
        edit.setText(MyApplication.mCity);
        new AlertDialog.Builder(activity)
                .setTitle("选择城市")
                .setView(edit)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> callback.callback(edit.getText().toString().trim()))
                .show();
    }

    /**
     * Driving distance from one point to another as a DistanceResult. When AMap cannot answer, the
     * result holds the straight-line distance.
     */
    public static void getPointToPointDistance(Context context, final LatLonPoint from, final LatLonPoint to,
                                               final OnLocationCallback callback) {
        try {
            agreePrivacy(context.getApplicationContext());
            DistanceSearch search = new DistanceSearch(context);
            DistanceSearch.DistanceQuery query = new DistanceSearch.DistanceQuery();
            query.setOrigins(Collections.singletonList(from));
            query.setDestination(to);
            query.setType(DistanceSearch.TYPE_DRIVING_DISTANCE);
            search.setDistanceSearchListener((result, code) -> {
                // An error code or a null result falls back to straightDistance, so the callback
                // still gets a DistanceResult.
                DistanceResult r = code == AMapException.CODE_AMAP_SUCCESS && result != null ? result : straightDistance(from, to);
                sMainHandler.post(() -> callback.callback(r));
            });
            search.calculateRouteDistanceAsyn(query);
        } catch (Throwable e) {
            // A setup failure falls back the same way.
            sMainHandler.post(() -> callback.callback(straightDistance(from, to)));
        }
    }

    private static DistanceResult straightDistance(LatLonPoint from, LatLonPoint to) {
        float[] meters = new float[1];
        // distanceBetween writes the distance in metres on the WGS84 ellipsoid into meters[0];
        // points 0.01° of latitude apart give roughly 1.1 km.
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), meters);
        DistanceItem item = new DistanceItem();
        item.setDistance(meters[0]);
        DistanceResult result = new DistanceResult();
        // A single item, matching the one origin of the driving query; only its distance is set.
        result.setDistanceResults(Collections.singletonList(item));
        return result;
    }
}
