package com.quadevia.tabridge.listeners;

import android.content.Intent;
import android.os.Bundle;

/**
 * Implemented by the host app: it gives the build props that become React's launch options
 */
public interface TaActivityDelegateListener {

    /**
     * @param intent the opening intent
     * @return the required build props, such as appVersionName, androidUrlSchema and universalLinks
     */
    Bundle onNeedBuildProps(Intent intent);

    /**
     * @param intent the opening intent
     * @return the optional build props
     */
    Bundle onNeedOptionalBuildProps(Intent intent);
}
