/*
 * Keeps one process-wide React Native host, created lazily on the first getHost call and reused
 * after that. Callers chain setBundleFile and setPackages before getHost. The host's overrides
 * read those two fields only when they are invoked, so values set later still reach the cached
 * host.
 */
package com.quadevia.tabridge;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.quadevia.tabridge.helpers.PackageList;

import java.util.List;

/**
 * Singleton the create an new instance of ReactNativeHost
 *
 * @see ReactNativeHost
 */
public class TaReactNative {

    private static TaReactNative instance;

    private ReactNativeHost mHost;

    private String[] rnJavaPackages;

    private String bundleFile;

    private TaReactNative(){

    }

    public static TaReactNative getInstance(){
        if(instance == null){
            instance = new TaReactNative();
        }
        return instance;
    }

    public ReactNativeHost getHost(Application context) {
        // Only the first call's Application is used; later calls return the cached host and ignore
        // their argument.
        if (mHost == null) {
            mHost = new ReactNativeHost(context) {

                @Override
                protected List<ReactPackage> getPackages() {
                    return new PackageList(this, getApplication()).getPackages(rnJavaPackages);
                }

                @Override
                protected String getJSBundleFile() {
                    // A null bundle file falls back to the default bundle path of ReactNativeHost.
                    return bundleFile == null ? super.getJSBundleFile() : bundleFile;
                }

                @Override
                protected String getJSMainModuleName() {
                    return "index";
                }

                @Override
                public boolean getUseDeveloperSupport() {
                    return false;
                }

            };
        }
        return mHost;
    }

    public TaReactNative setBundleFile(String bundleFile) {
        this.bundleFile = bundleFile;
        return this;
    }

    public TaReactNative setPackages(String[] packages) {
        this.rnJavaPackages = packages;
        return this;
    }
}
