/*
 * Stand-in for the cloud video SDK's base API (no registry serves that SDK): the application
 * that CloudOpenSDK's init stores.
 */
package com.videogo.openapi;

import android.app.Application;

public class BaseAPI {
    public static Application mApplication;
}
