package com.evdevan.makerspace.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bumptech.glide.request.target.ViewTarget;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.util.GlideImageLoader;
import com.lzy.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: gives the code an app-wide context, keeps the list of open activities (each
 * base activity adds itself when created and removes itself when destroyed) and sets up the image
 * picker's loader.
 */
public class App extends Application {
    private static App instance;
    public static Context context;
    public List<Activity> activities = new ArrayList<>();

    static {
        // The screens keep picture paths in the tags of the image views that Glide loads into, so
        // Glide keeps its own tag under another key, once for the process.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        ImagePicker.getInstance().setImageLoader(new GlideImageLoader());
    }

    public static App getAppContext() {
        return instance;
    }
}
