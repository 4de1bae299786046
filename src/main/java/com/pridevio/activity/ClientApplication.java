/*
 * Sets up process-wide state when the app starts. It stores itself as the static instance,
 * initializes AppPreferences and Event, and configures the image loader's unlimited disk cache in
 * TOPIC_DIR. It then creates the TopicDataManager and LoginManager that screens reach through
 * getters. Push messages are routed to MyPushIntentService.
 */
package com.pridevio.activity;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridevio.common.ApiUrls;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.Event;
import com.pridevio.data.TopicDataManager;
import com.pridevio.service.MyPushIntentService;
import com.umeng.message.PushRegistration;

import java.io.File;

public class ClientApplication extends Application {
    private static ClientApplication instance;
    private TopicDataManager topicDataManager;
    private LoginManager loginManager;

    public static ClientApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before anything else, so code run during the setup below can already
        // call getInstance or getScreenWidth.
        instance = this;
        AppPreferences.initialize(this);
        Event.init(this);
        // A topic's picture is kept under its name on the server, the encoded key, where the
        // screens that print, share or enlarge it look for it.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(Event.TOPIC_DIR), null, new FileNameGenerator() {
                    @Override
                    public String generate(String imageUri) {
                        // A URI that starts with DOWNLOAD_URL_PREFIX is saved under the rest of
                        // the URI, so the prefix followed by k is saved as the file k. Any other
                        // URI is saved under its hashCode written in decimal.
                        return imageUri.startsWith(ApiUrls.DOWNLOAD_URL_PREFIX)
                                ? imageUri.substring(ApiUrls.DOWNLOAD_URL_PREFIX.length()) : String.valueOf(imageUri.hashCode());
                    }
                })).build());
        topicDataManager = new TopicDataManager(this);
        PushRegistration.setServiceClass(this, MyPushIntentService.class);
        loginManager = new LoginManager();
    }

    public TopicDataManager getTopicDataManager() {
        return topicDataManager;
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth() {
        // Reads the static instance, so it works only after onCreate has run; before that the call
        // throws a NullPointerException.
        return instance.getResources().getDisplayMetrics().widthPixels;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }
}
