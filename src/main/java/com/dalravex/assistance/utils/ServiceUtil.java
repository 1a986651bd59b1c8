/*
 * Returns the application object, which holds the ZytCore; null before the application's onCreate.
 */
package com.dalravex.assistance.utils;

import com.dalravex.assistance.client.AssistanceApplication;

public class ServiceUtil {

    public static AssistanceApplication getService() {
        return AssistanceApplication.getApplication();
    }
}
