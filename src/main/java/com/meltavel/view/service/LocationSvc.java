package com.meltavel.view.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.utils.VersionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 定位服务：取得一次经纬度，保存后停止
 */
public class LocationSvc extends Service implements LocationListener {
	private LocationManager locationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String provider = locationManager.getBestProvider(new Criteria(), true);
		if (provider == null) {// 没有可用的定位
			stopSelf();
			return START_NOT_STICKY;
		}
		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			onLocationChanged(location);
		} else {
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		// 保存经纬度
		Map<String, String> map = new HashMap<String, String>();
		map.put("latitude", location.getLatitude() + "");
		map.put("longitude", location.getLongitude() + "");
		VersionUtils.init().saveLALON(map);
		stopSelf();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		locationManager.removeUpdates(this);
		super.onDestroy();
	}
}
