package com.calrolix.android.vetdrug.base;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.litepal.LitePal;

/**
 * Starts the image pipeline (news covers) and the local database (cached submissions and stock).
 */
public class VetDrugApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so both are ready before a
        // SimpleDraweeView is inflated or the database is touched.
        Fresco.initialize(this);
        LitePal.initialize(this);
    }
}
