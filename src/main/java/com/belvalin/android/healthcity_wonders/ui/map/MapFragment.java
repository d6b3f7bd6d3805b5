/*
 * Shows an osmdroid map centred on one hospital, with a marker titled by its name. It also
 * provides inflateMap and addMarker for subclasses such as DrugstoreMapFragment. inflateMap must
 * run before anything else touches mapView, since it is what assigns it. The lifecycle overrides
 * forward resume, pause and detach to the map.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.util.LogUtil;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 医院地图：在地图上标出一家医院，标题为医院名称
 */
public class MapFragment extends SupportFragment {

    /** 地图瓦片服务地址（运行/测试时指向本机） */
    public static String tileUrl = "https://tile.openstreetmap.org/";

    /**
     * Assigned by inflateMap and null before onCreateView; onResume, onPause and onDestroyView
     * assume it is set.
     */
    protected MapView mapView;

    public static MapFragment newInstance(double latitude, double longitude, String hosName) {
        Bundle args = new Bundle();
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putString("hosName", hosName);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // hosName is used both as the page title and as the marker title.
        View view = inflateMap(inflater, container, R.layout.fragment_map, args.getString("hosName"));
        GeoPoint point = new GeoPoint(args.getDouble("latitude"), args.getDouble("longitude"));
        addMarker(point, args.getString("hosName"), null);
        mapView.getController().setCenter(point);
        LogUtil.i("MapFragment", args.getString("hosName") + "," + point);
        return view;
    }

    /** 先载入osmdroid配置再填充布局，设置标题、返回和地图 */
    protected View inflateMap(LayoutInflater inflater, ViewGroup container, int layout, String title) {
        // The application context is used so the configuration doesn't hold on to the activity.
        Context context = inflater.getContext().getApplicationContext();
        // The configuration must be loaded before the MapView is inflated. The user agent is set
        // to the package name because tile servers identify clients by it.
        Configuration.getInstance().load(context, PreferenceManager.getDefaultSharedPreferences(context));
        Configuration.getInstance().setUserAgentValue(context.getPackageName());
        View view = inflater.inflate(layout, container, false);
        ((TextView) view.findViewById(R.id.txt_map_title)).setText(title);
        view.findViewById(R.id.txt_map_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        mapView = (MapView) view.findViewById(R.id.map_view);
        // Zoom levels 0 to 19, 256-pixel PNG tiles from tileUrl. osmdroid uses the name "tiles" to
        // keep this source's tile cache apart.
        mapView.setTileSource(new XYTileSource("tiles", 0, 19, 256, ".png", new String[]{tileUrl}));
        mapView.setMultiTouchControls(true);
        mapView.getController().setZoom(15.0);
        return view;
    }

    protected Marker addMarker(GeoPoint point, String title, String snippet) {
        Marker marker = new Marker(mapView);
        marker.setPosition(point);
        // Bottom-centre anchoring puts the pin's tip on the point instead of the icon's middle.
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        marker.setTitle(title);
        marker.setSnippet(snippet);
        mapView.getOverlays().add(marker);
        // Redraws at once so the new marker appears without waiting for the next map movement.
        mapView.invalidate();
        return marker;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // Releases the map's resources; mapView must not be used after this.
        mapView.onDetach();
        super.onDestroyView();
    }
}
