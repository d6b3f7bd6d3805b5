/*
 * Launches the app's launcher activity against a local stub server and records what appears, as a
 * manual start rather than a checking test. First the stub server's address goes into the stored
 * settings and into the static URL fields of the map, drugstore and payment code. Then the
 * launcher activity is resolved from the package manager and built. The screen is captured twice,
 * after a short and a longer run of the main looper. Last, the visible texts are printed. The
 * server is stopped in a finally block, so it shuts down even when launching or capturing throws.
 */
package com.belvalin.android.healthcity_wonders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvalin.android.healthcity_wonders.ui.map.DrugstoreMapFragment;
import com.belvalin.android.healthcity_wonders.ui.map.MapFragment;
import com.belvalin.android.healthcity_wonders.util.SPUtils;

import cn.wd.checkout.processor.PayConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the app as its host does (README, "Start the app"; not part of the default test run):
 * the stub server runs and the settings point at it, Robolectric launches the manifest's launcher
 * activity, a screenshot goes to target/screen.png and the texts on the screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * With the class qualifiers of 360 by 640 dp at xhdpi, which is twice the base density, the
     * window and both screenshots are 720 by 1280 pixels.
     */
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            android.content.Context context = RuntimeEnvironment.getApplication();
            // The settings and static fields are written before the activity is built, so any code
            // that reads them while the activity starts already sees the stub server's address.
            SPUtils.put(context, context.getString(R.string.serverurl), server.url());
            SPUtils.put(context, context.getString(R.string.updateUrl), server.url() + "/");
            MapFragment.tileUrl = server.url() + "/tiles/";
            DrugstoreMapFragment.placeSearchUrl = server.url();
            PayConfig.serverUrl = server.url();
            // The launcher activity is found the way a home screen finds it: through an
            // ACTION_MAIN and CATEGORY_LAUNCHER query limited to this package. If the manifest
            // declares no launcher activity, found.get(0) throws IndexOutOfBoundsException.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
            String name = found.get(0).activityInfo.name;
            System.out.println("launcher activity: " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            // setClassName makes the launch intent explicit for the resolved class. setup() then
            // takes the activity through create, start, resume and becoming visible.
            Activity activity = Robolectric.buildActivity(cls, launcher.setClassName(context, name)).setup().get();
            // Advancing the paused main looper by 500 ms runs the tasks posted for that span, so
            // the first screenshot shows the early state. The following 4 seconds let later
            // delayed tasks run before the final screenshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shot(activity, "target/screen-start.png");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            shot(activity, "target/screen.png");
            System.out.println("texts on the screen:");
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void shot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. If layout has not happened and that
        // size is zero, Bitmap.createBitmap throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false when the view or any of its ancestors is not visible, so returning here
        // skips the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // For a web view the text is not in the view tree, so the URL it last loaded is printed
        // instead.
        if (view instanceof WebView) {
            System.out.println("  [web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
