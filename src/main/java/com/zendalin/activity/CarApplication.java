package com.zendalin.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;

import cn._273.framework.Framework;

/**
 * The app process: the image loader that every list, detail and photo screen displays through is
 * set up once here, before any screen starts; the framework's adapter posts the HttpModel lists with
 * the common parameters (token, passport, ...) that ApiRequest sends.
 */
public class CarApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		Framework.setAdapter(new Framework.DefaultAdapter() {
			@Override
			public String getHttpUrl(String path) {
				try {
					return ApiRequest.pendingUrl(CarApplication.this, super.getHttpUrl(path));
				} catch (Car273Exception e) {
					return super.getHttpUrl(path);
				}
			}
		});
	}
}
