package com.obvevex.model.mini.base;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.firebase.FirebaseApp;
import com.obvevex.model.mini.util.AppUtils;

/**
 * Keeps the application context for code without one, and the video proxy of the preview.
 */
public class MyApplication extends Application {
    public static Context appContext;
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        registerActivityLifecycleCallbacks(AppUtils.LIFECYCLE);
        FirebaseApp.initializeApp(this);
    }

    /**
     * The proxy is made on first use and shared by the whole app.
     */
    public static HttpProxyCacheServer getAppComponent(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
