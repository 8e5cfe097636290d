package com.quadevia.tabridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.quadevia.tabridge.listeners.TaActivityDelegateListener;
import com.quadevia.tabridge.modules.ActivityStarterModule;
import com.quadevia.tabridge.utils.TaReflection;
import com.quadevia.tabridge.utils.TaUtils;

/**
 * This is the Activity Delegate that create the react native context
 *
 * @see ReactActivity
 */
public class TaActivityDelegate extends ReactActivityDelegate {

    private static final String TAG = "TA_ACTIVITY";

    private String[] rnJavaPackages;

    private TaActivityDelegateListener listener;

    private Bundle launchProps = null;
    private Bundle buildProps = null;

    public TaActivityDelegate(ReactActivity activity, String appKey) {
        super(activity, appKey);
    }

    /**
     * Override this method to carry out the intialization of {@link ReactNativeHost}.
     */
    @Override
    protected ReactNativeHost getReactNativeHost() {
        // The host is created once, but the bundle file and package list are set on every call.
        // The host reads both fields lazily, so the latest values apply.
        return TaReactNative.getInstance()
                .setBundleFile(getJSBundleFile())
                .setPackages(getRnJavaPackages())
                .getHost(getPlainActivity().getApplication());
    }

    @Override
    protected ReactRootView createRootView() {
        // The root view class is loaded by name rather than referenced directly.
        return TaReflection.initRootView(
                "com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView",
                getPlainActivity()
        );
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        Log.d(TAG, "new intent received");
        try {
            // Only intents carrying navigation data reach the broadcast. The package restriction
            // keeps it inside this app.
            if (intentNotEmpty(intent)) {
                Bundle props = getPropsFromIntent(intent);
                Log.d(TAG, "new intent received props: " + props.toString());
                Intent newIntent = new Intent();
                newIntent.setAction("com.tecnaviaapplication.newsmemory.onnewintent");
                newIntent.setPackage(getPlainActivity().getPackageName());
                newIntent.putExtra("data", props);
                getPlainActivity().sendBroadcast(newIntent);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The default handling always runs, whether or not the broadcast was sent.
        return super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // This must run before super.onCreate. It initialises buildProps, which
            // getReactNativeHost and getLaunchOptions depend on. If it throws, launchProps stays
            // null.
            launchProps = getPropsFromIntent(getPlainActivity().getIntent());

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "on create props: " + launchProps);
        super.onCreate(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is broadcast first, then normal handling proceeds and its result is returned.
        sendKeysEvent("com.tecnaviaapplication.onkeyboardpress.down", event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        sendKeysEvent("com.tecnaviaapplication.onkeyboardpress.up", event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected Bundle getLaunchOptions() {
        return launchProps;
    }

    /**
     * Checks if intent is present and not empty
     *
     * @param intent the opening intent
     * @return true if intent isn't null and different by a deep link opening
     */
    private boolean intentNotEmpty(Intent intent) {
        // An intent whose data host equals the universal-links prop is never empty. Any other
        // intent is empty unless it has a non-empty "path", or both a non-empty "machine" and a
        // non-empty "pSetup". A null universal-links prop throws NullPointerException, which both
        // callers catch.
        boolean empty = false;
        if (intent != null) {
            Uri data = intent.getData();
            if (data == null ||
                    !getUniversalLinks().equals(data.getHost())) {
                if (intent.getExtras() != null) {
                    Bundle extras = intent.getExtras();
                    if (
                            (!extras.containsKey("path") || extras.getString("path").isEmpty()) &&
                                    (!extras.containsKey("machine") || extras.getString("machine", "").isEmpty() ||
                                    !extras.containsKey("pSetup") || extras.getString("pSetup", "").isEmpty())
                    ) {
                        empty = true;
                    }
                } else {
                    empty = true;
                }
            }
        } else {
            empty = true;
        }
        Log.d(TAG, "intent is empty: " + empty);
        return !empty;
    }

    /**
     * It merge all the props from the build props and the launch intent
     *
     * @param intent the opening intent
     * @return the bundle properties
     */
    private Bundle getPropsFromIntent(Intent intent) {
        // This rebuilds buildProps from the given intent. The derived "url" is added on top,
        // replacing any build prop with that key.
        Bundle props = getBuildProps(true, intent);
        if (intentNotEmpty(intent)) {
            props.putAll(getBundleFromIntent(intent));
        }
        return props;
    }

    /**
     * Returns a bundle properties that will be passed to react native
     *
     * @return the initial properties for the {@link com.facebook.react.ReactRootView}
     */
    public Bundle getBuildProps() {
        return getBuildProps(
                false,
                getPlainActivity().getIntent()
        );
    }

    /**
     * Returns a bundle properties that will be passed to react native
     *
     * @return the initial properties for the {@link com.facebook.react.ReactRootView}
     */
    public Bundle getBuildProps(boolean init, Intent startIntent) {
        // When init is false or the intent is null, the cached bundle is returned. It is null
        // until the first initialisation.
        if (init && startIntent != null) {
            try {
                buildProps = new Bundle();
                Log.d(TAG, "Initialize build props...");
                buildProps.putAll(
                        listener.onNeedBuildProps(startIntent)
                );
                // Optional props go in after required ones, and the device values after both. A
                // later put wins on duplicate keys.
                buildProps.putAll(listener.onNeedOptionalBuildProps(startIntent));
                buildProps.putDouble("densityDPI", TaUtils.getDensityDpi(getContext()));
                buildProps.putBoolean("isKindle", TaUtils.isKindle());
                buildProps.putBoolean("isHuawei", TaUtils.isHuawei());
                buildProps.putString("webviewPackageName", TaUtils.getSystemWebView(getContext()));
                Log.d(TAG, buildProps.toString());
            } catch (Exception e) {
                // If the listener throws, keys added so far stay. The bundle may be empty or
                // partial.
                e.printStackTrace();
            }
        }
        return buildProps;
    }

    /**
     * @param intent the opening intent
     * @return a url composed by the query parameters
     */
    private Bundle getBundleFromIntent(Intent intent) {
        Bundle bundle = new Bundle();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null &&
                    getUniversalLinks().equals(data.getHost())) {
                // Universal-link data is passed through unchanged as the url.
                bundle.putString("url", data.toString());

            } else if (intent.getExtras() != null && intent.getExtras().size() > 0) {
                Bundle extras = intent.getExtras();
                String navTo = extras.getString("path", "load");
                StringBuilder urlBuilder = new StringBuilder(
                        getUrlSchema() + "://" + navTo + "/?"
                );

                for (String key : extras.keySet()) {
                    urlBuilder.append(key);
                    urlBuilder.append("=");
                    urlBuilder.append(Uri.encode(String.valueOf(extras.get(key))));
                    urlBuilder.append("&");
                }
                bundle.putString("url", urlBuilder.toString());
            }
        }
        return bundle;
    }

    /**
     * It send a broadcast when a keyboard key is pressed
     *
     * @param sendTo the broadcast register
     * @param event  the key event with all useful key information
     */
    private void sendKeysEvent(String sendTo, KeyEvent event) {
        try {

            Intent intent = new Intent();
            intent.setAction(sendTo);
            intent.setPackage(getPlainActivity().getPackageName());
            intent.putExtra("data", getKeysBundle(event));
            getPlainActivity().sendBroadcast(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }

    /**
     * @param event the key event with all useful key information
     * @return the bundle that holds the key info
     */
    private Bundle getKeysBundle(KeyEvent event) {
        Bundle extras = new Bundle();

        try {
            // If reading the label throws, the "label" key is simply left out.
            extras.putString("label", String.valueOf(event.getDisplayLabel()));
        } catch (Exception ignore) {

        }
        extras.putString("number", String.valueOf(event.getNumber()));
        extras.putString("characters", event.getCharacters());
        // Times are KeyEvent uptime milliseconds, stored as doubles.
        extras.putDouble("downTime", event.getDownTime());
        extras.putDouble("eventTime", event.getEventTime());
        extras.putInt("keyCode", event.getKeyCode());
        extras.putInt("unicodeChar", event.getUnicodeChar());
        extras.putInt("repeatCount", event.getRepeatCount());
        return extras;
    }

    /**
     * @return the saved js bundle
     */
    public String getJSBundleFile() {
        return ActivityStarterModule.getBundleName(getPlainActivity(), getVersionName());
    }


    /**
     * @return universal links url
     */
    private String getUniversalLinks() {
        // These getters read cached buildProps and throw NullPointerException if it was never
        // initialised.
        return getBuildProps().getString("universalLinks");
    }

    /**
     * @return deep linking schema
     */
    private String getUrlSchema() {
        return getBuildProps().getString("androidUrlSchema");
    }

    /**
     * @return app version name
     */
    private String getVersionName() {
        return getBuildProps().getString("appVersionName");
    }

    /**
     * @return the pSetup build prop
     */
    private String getPSetup() {
        return getBuildProps().getString("pSetup");
    }

    /**
     * @return the machine build prop
     */
    private String getMachine() {
        return getBuildProps().getString("machine");
    }

    /**
     * @return true if is an addon
     */
    private boolean isAddon() {
        return getBuildProps().getBoolean("isAddon", false);
    }

    /**
     * Set this before onCreate. Without it, initialisation throws, the exception is caught, and
     * buildProps stays empty.
     */
    public void setListener(TaActivityDelegateListener listener) {
        this.listener = listener;
    }

    public String[] getRnJavaPackages() {
        return rnJavaPackages;
    }

    public void setRnJavaPackages(String[] rnJavaPackages) {
        this.rnJavaPackages = rnJavaPackages;
    }

}
