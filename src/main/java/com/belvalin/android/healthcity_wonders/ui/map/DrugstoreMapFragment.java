/*
 * Finds places matching a keyword near the user and shows them as map markers and as a list.
 * onCreateView checks the permission, then locate takes a cached GPS or network fix or waits for
 * one GPS update. search centres the map and queries placeSearchUrl on a background thread.
 * showPlaces, posted back to the main thread, parses the JSON and adds one marker and one row per
 * place in the same order, so list row i selects markers.get(i).
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近的药店/医院：按用户位置从地点搜索服务查询，标在地图上并列出（由近到远）
 */
public class DrugstoreMapFragment extends MapFragment {

    private static final int RC_LOCATION = 301;

    /** 地点搜索服务地址（运行/测试时指向本机） */
    public static String placeSearchUrl = "https://place.example";

    private String keyword;
    private LocationManager locationManager;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel to the adapter rows; the item click handler indexes it by list position.
     */
    private final List<Marker> markers = new ArrayList<>();

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Removes itself on the first fix, so one location request leads to exactly one
            // search.
            locationManager.removeUpdates(this);
            search(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static DrugstoreMapFragment newInstance(String keyword) {
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        DrugstoreMapFragment fragment = new DrugstoreMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        keyword = getArguments().getString("keyword");
        // The title is R.string.map_nearby formatted with the keyword.
        View view = inflateMap(inflater, container, R.layout.fragment_drugstore_map, getString(R.string.map_nearby, keyword));
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView listView = (ListView) view.findViewById(R.id.lv_places);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position maps straight to a marker because showPlaces adds a marker and its
                // row together.
                Marker marker = markers.get(position);
                mapView.getController().animateTo(marker.getPosition());
                marker.showInfoWindow();
            }
        });
        locationManager = (LocationManager) inflater.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only ACCESS_FINE_LOCATION is checked and requested; locate's network-provider fallback
        // is read under the same grant.
        if (ContextCompat.checkSelfPermission(inflater.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            // The fragment's own requestPermissions delivers the answer to
            // onRequestPermissionsResult below.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_LOCATION);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Anything other than a grant for RC_LOCATION shows map_no_location and no search runs. An
        // empty grantResults from a cancelled dialog counts as not granted.
        if (requestCode == RC_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            Toast.makeText(_mActivity, R.string.map_no_location, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lint's check is suppressed because locate is reached only after the fine-location permission
     * is known to be granted.
     */
    @SuppressWarnings("MissingPermission")
    private void locate() {
        // The cached GPS fix is preferred, then the network one, and either is used whatever its
        // age.
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last == null) {
            last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (last != null) {
            search(last);
        } else {
            // Waits only on GPS, with no minimum time or distance; the listener removes itself
            // after the first fix.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }

    /** 查询位置附近与关键字匹配的地点，结果回到主线程显示 */
    private void search(final Location location) {
        final GeoPoint me = new GeoPoint(location.getLatitude(), location.getLongitude());
        // The map centres on the user before any results arrive.
        mapView.getController().setCenter(me);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays "" on any network failure; showPlaces then fails to parse it and shows the
                // search-failed toast.
                String result = "";
                try {
                    // Example: placeSearchUrl + "/place/search?keyword=<UTF-8 encoded
                    // keyword>&lat=31.2&lng=121.5", with the coordinates written as Java double
                    // text.
                    URL url = new URL(placeSearchUrl + "/place/search?keyword=" + URLEncoder.encode(keyword, "UTF-8")
                            + "&lat=" + me.getLatitude() + "&lng=" + me.getLongitude());
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without separators, which doesn't change JSON content
                        // outside string values.
                        sb.append(line);
                    }
                    reader.close();
                    con.disconnect();
                    result = sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.i("placeSearch", result);
                final String places = result;
                // The views, adapter and markers may only be touched on the main thread, so
                // parsing and display are posted there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showPlaces(places);
                    }
                });
            }
        }).start();
    }

    private void showPlaces(String result) {
        // The request can finish after the view has been destroyed; getView() is then null and the
        // results are dropped.
        if (getView() == null) {
            return;
        }
        try {
            // Expects {"places":[{"name","address","lat","lng","distance"}]}, with distance as
            // whole metres, e.g. 350 becomes "350米". Rows keep the response order; nothing here
            // sorts them.
            JSONArray places = new JSONObject(result).getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                String distance = place.getInt("distance") + "米";
                markers.add(addMarker(new GeoPoint(place.getDouble("lat"), place.getDouble("lng")), place.getString("name"), place.getString("address")));
                adapter.add(place.getString("name") + "  " + distance + "\n" + place.getString("address"));
            }
        } catch (Exception e) {
            // A malformed entry ends the loop; places added before it stay on the map and in the
            // list.
            e.printStackTrace();
            Toast.makeText(_mActivity, R.string.map_search_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending one-shot GPS request if no fix arrived before the view went away.
        locationManager.removeUpdates(locationListener);
        super.onDestroyView();
    }
}
