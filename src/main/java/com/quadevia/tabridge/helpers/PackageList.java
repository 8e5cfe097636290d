package com.quadevia.tabridge.helpers;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages of the React host: React's main package and the app's own, named by class
 */
public class PackageList {

    private final Application application;

    public PackageList(ReactNativeHost host, Application application) {
        this.application = application;
    }

    /**
     * @param names the class names of the extra packages, each with a no-argument constructor
     * @return React's main package, then one instance of each named package
     */
    public List<ReactPackage> getPackages(String[] names) {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MainReactPackage());
        if (names != null) {
            for (String name : names) {
                try {
                    packages.add((ReactPackage) Class.forName(name, true, application.getClassLoader()).newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("React package not found: " + name, e);
                }
            }
        }
        return packages;
    }
}
