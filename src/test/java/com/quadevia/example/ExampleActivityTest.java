/*
 * Starts ExampleActivity under Robolectric with different intents and checks what its delegate set
 * up: the shared host's bundle file and package list, the root view placed in the content view,
 * its launch properties, and the broadcasts sent for new intents and key presses. start drives the
 * activity through setup, rootView takes the content view's first child, and broadcasts filters
 * every broadcast the application sent by action. The host comes from the TaReactNative singleton,
 * so several starts in one test share it.
 */
package com.quadevia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.quadevia.tabridge.TaReactNative;
import com.quadevia.tabridge.utils.TaReflection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The example host app under Robolectric: React's JS engine is native, so the React context that
 * the activity starts fails on its own thread; all that the delegate does runs before that.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    /**
     * A ReactRootView subclass with the Context constructor that initRootView needs, used to show
     * that a present class name is honoured.
     */
    public static class GestureRootView extends ReactRootView {
        public GestureRootView(Context context) {
            super(context);
        }
    }

    @Before
    public void setUp() {
        // Put SoLoader in test mode before React classes try to load native libraries.
        SoLoader.setInTestMode();
    }

    private static ActivityController<ExampleActivity> start(Intent intent) {
        return Robolectric.buildActivity(ExampleActivity.class, intent).setup();
    }

    private static ReactRootView rootView(Activity activity) {
        // Assumes the root view is the content view's first child; the cast fails otherwise.
        return (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    @Test
    public void hostUsesTheBundleSavedForTheVersionAndTheNamedPackages() throws Exception {
        Activity activity = start(new Intent()).get();
        ReactNativeHost host = TaReactNative.getInstance().getHost(activity.getApplication());
        // The root view runs on the instance manager of the host from TaReactNative, not a
        // separate one.
        assertSame(host.getReactInstanceManager(), rootView(activity).getReactInstanceManager());
        Method bundleFile = ReactNativeHost.class.getDeclaredMethod("getJSBundleFile");
        bundleFile.setAccessible(true);
        // getJSBundleFile is protected, hence reflection; null here because no version bundle has
        // been saved yet.
        assertNull(bundleFile.invoke(host));

        List<Class<?>> packages = new ArrayList<>();
        for (ReactPackage reactPackage : host.getReactInstanceManager().getPackages()) {
            packages.add(reactPackage.getClass());
        }
        // Only the last two entries are checked, in order, so other packages may come first.
        assertEquals(Arrays.asList(MainReactPackage.class, ExamplePackage.class),
                packages.subList(packages.size() - 2, packages.size()));

        // "1.0" is ExampleActivity's appVersionName, so this is the file name getBundleName looks
        // for.
        File saved = new File(activity.getFilesDir(), "1.0.bundle");
        assertTrue(saved.createNewFile());
        start(new Intent());
        // After a second start, the same host reports the saved file's absolute path.
        assertEquals(saved.getAbsolutePath(), bundleFile.invoke(host));
    }

    @Test
    public void launchPropsHoldBuildPropsDeviceValuesAndUrl() {
        Activity activity = start(new Intent().putExtra("path", "news").putExtra("issue", "42")).get();
        Bundle props = rootView(activity).getAppProperties();
        assertEquals("1.0", props.getString("appVersionName"));
        // A default of true makes a missing key fail the assertion, as with isKindle and isHuawei
        // below.
        assertFalse(props.getBoolean("isAddon", true));
        assertEquals(activity.getResources().getDisplayMetrics().densityDpi, props.getDouble("densityDPI"), 0);
        assertFalse(props.getBoolean("isKindle", true));
        assertFalse(props.getBoolean("isHuawei", true));
        // Only the key is checked, since getSystemWebView can return null.
        assertTrue(props.containsKey("webviewPackageName"));
        String url = props.getString("url");
        assertTrue(url, url.startsWith("example://news/?"));
        assertTrue(url, url.contains("path=news&") && url.contains("issue=42&"));

        String link = "https://example.com/article/1?x=1";
        activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("path", "news")).get();
        // A VIEW intent's data uri becomes the url exactly, although a path extra is also present.
        assertEquals(link, rootView(activity).getAppProperties().getString("url"));
    }

    @Test
    public void newIntentWithNavigationDataIsBroadcastToTheApp() {
        ActivityController<ExampleActivity> controller = start(new Intent());
        controller.newIntent(new Intent().putExtra("other", "1"));
        controller.newIntent(new Intent().putExtra("machine", "m").putExtra("pSetup", "p"));

        List<Intent> sent = broadcasts("com.tecnaviaapplication.newsmemory.onnewintent");
        // The intent with only "other" sends nothing; the one with machine and pSetup sends the
        // single broadcast.
        assertEquals(1, sent.size());
        assertEquals(controller.get().getPackageName(), sent.get(0).getPackage());
        Bundle data = sent.get(0).getBundleExtra("data");
        assertEquals("1.0", data.getString("appVersionName"));
        assertTrue(data.getString("url").startsWith("example://load/?"));
    }

    @Test
    public void keysAreBroadcastToTheApp() {
        Activity activity = start(new Intent()).get();
        // KeyEvent arguments: down time 100, event time 200, action, key code, repeat count 2.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(100, 200, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 2));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(100, 300, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 0));

        List<Intent> down = broadcasts("com.tecnaviaapplication.onkeyboardpress.down");
        assertEquals(1, down.size());
        assertEquals(activity.getPackageName(), down.get(0).getPackage());
        Bundle data = down.get(0).getBundleExtra("data");
        assertEquals("A", data.getString("label"));
        assertEquals(KeyEvent.KEYCODE_A, data.getInt("keyCode"));
        assertEquals('a', data.getInt("unicodeChar"));
        assertEquals(2, data.getInt("repeatCount"));
        assertEquals(100, data.getDouble("downTime"), 0);
        assertEquals(200, data.getDouble("eventTime"), 0);
        assertTrue(data.containsKey("number") && data.containsKey("characters"));
        // The up broadcast carries the up event's own time, 300.
        assertEquals(300, broadcasts("com.tecnaviaapplication.onkeyboardpress.up").get(0)
                .getBundleExtra("data").getDouble("eventTime"), 0);
    }

    @Test
    public void rootViewIsTheNamedClassWhenPresentElseAPlainReactRootView() {
        Activity activity = start(new Intent()).get();
        // In the started activity the root view is a plain ReactRootView, not a subclass.
        assertEquals(ReactRootView.class, rootView(activity).getClass());
        assertEquals(GestureRootView.class,
                TaReflection.initRootView(GestureRootView.class.getName(), activity).getClass());
    }
}
