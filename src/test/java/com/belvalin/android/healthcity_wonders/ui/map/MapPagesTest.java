/*
 * Checks the two map pages against a local stub server that serves map tiles and place search
 * results. Before each test the static tileUrl and placeSearchUrl fields are pointed at a freshly
 * started server; the server is stopped after the test. Pages are shown through show(), which
 * opens them over a root fragment inside a plain SupportActivity. The drugstore test also supplies
 * a granted permission and a simulated location before the page opens.
 */
package com.belvalin.android.healthcity_wonders.ui.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belvalin.android.healthcity_wonders.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MapPagesTest {

    private StubServer server;

    /**
     * The URLs are static, so they are set before any page is built, and are set again for each
     * test with that test's own server port.
     */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        MapFragment.tileUrl = server.url() + "/tiles/";
        DrugstoreMapFragment.placeSearchUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A page started over the root page, as a web page starts a native page. */
    private SupportActivity show(SupportFragment page) {
        // The root fragment is loaded into the activity's content view and the looper is idled
        // before start(page). The start transaction needs the root to be attached, and the second
        // idle runs the pushed page's own setup.
        SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
        SupportFragment root = new SupportFragment();
        activity.loadRootFragment(android.R.id.content, root);
        shadowOf(Looper.getMainLooper()).idle();
        root.start(page);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void mapShowsHospitalMarkerAndTitle() {
        SupportActivity activity = show(MapFragment.newInstance(25.036, 102.703, "市第一人民医院"));

        assertEquals("市第一人民医院", ((TextView) activity.findViewById(R.id.txt_map_title)).getText().toString());
        MapView map = (MapView) activity.findViewById(R.id.map_view);
        // The hospital marker is the first overlay. Its latitude must match to 1e-6, while the map
        // centre's longitude is allowed 1e-4.
        Marker marker = (Marker) map.getOverlays().get(0);
        assertEquals("市第一人民医院", marker.getTitle());
        assertEquals(25.036, marker.getPosition().getLatitude(), 1e-6);
        assertEquals(102.703, map.getMapCenter().getLongitude(), 1e-4);
    }

    @Test
    public void drugstorePageListsServerMatchesNearestFirst() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Permission and location are both in place before the page opens, so the search can use
        // the current position straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.040);
        here.setLongitude(102.715);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        SupportActivity activity = show(DrugstoreMapFragment.newInstance("药店"));
        ListView list = (ListView) activity.findViewById(R.id.lv_places);
        // The place results come back from a background request, so the test polls up to 100 times
        // at 50 ms each, about 5 seconds, idling the main looper each round until the list is
        // non-empty.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("附近的药店", ((TextView) activity.findViewById(R.id.txt_map_title)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());
        String[] names = {"东风大药房", "翠湖药店", "春城药店"};
        for (int i = 0; i < 3; i++) {
            // Each row starts with the place name followed by a space. The expected order is the
            // nearest-first order of the three stub places, and there is one map overlay per
            // place.
            assertEquals(names[i], ((String) list.getAdapter().getItem(i)).split(" ")[0]);
        }
        assertEquals(3, ((MapView) activity.findViewById(R.id.map_view)).getOverlays().size());
    }
}
