/*
 * A sample host activity whose delegate gets fixed build props from an inline listener and the
 * class name of ExamplePackage as its extra React package; ExampleActivityTest reads these values
 * back.
 */
package com.quadevia.example;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.quadevia.tabridge.TaActivityDelegate;
import com.quadevia.tabridge.listeners.TaActivityDelegateListener;

/**
 * The example host app's activity: its delegate is a TaActivityDelegate
 */
public class ExampleActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "Example";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        TaActivityDelegate delegate = new TaActivityDelegate(this, getMainComponentName());
        delegate.setListener(new TaActivityDelegateListener() {
            @Override
            public Bundle onNeedBuildProps(Intent intent) {
                Bundle props = new Bundle();
                // "1.0" also names the saved bundle file the host looks for, "1.0.bundle" in the
                // app's files.
                props.putString("appVersionName", "1.0");
                props.putString("androidUrlSchema", "example");
                props.putString("universalLinks", "example.com");
                return props;
            }

            @Override
            public Bundle onNeedOptionalBuildProps(Intent intent) {
                Bundle props = new Bundle();
                props.putBoolean("isAddon", false);
                return props;
            }
        });
        // Packages are named by class name string; ExampleActivityTest expects ExamplePackage
        // right after MainReactPackage in the host's list.
        delegate.setRnJavaPackages(new String[]{ExamplePackage.class.getName()});
        return delegate;
    }
}
