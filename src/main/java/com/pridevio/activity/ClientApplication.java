package com.pridevio.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridevio.common.AppPreferences;
import com.pridevio.data.TopicDataManager;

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
        instance = this;
        AppPreferences.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        topicDataManager = new TopicDataManager(this);
        loginManager = new LoginManager();
    }

    public TopicDataManager getTopicDataManager() {
        return topicDataManager;
    }

    public LoginManager getLoginManager() {
        return loginManager;
    }
}
