package com.meltavel.view.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.config.Config;
import com.meltavel.view.AppTest;
import com.meltavel.view.service.LocationSvc;
import com.meltavel.view.service.UpdateService;
import com.utils.VersionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

public class ScratchTest extends AppTest {
    @Test
    public void location() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        System.out.println("providers " + lm.getProviders(true) + " best " + lm.getBestProvider(new android.location.Criteria(), true));
        ServiceController<LocationSvc> c = Robolectric.buildService(LocationSvc.class, new Intent(app, LocationSvc.class)).create().startCommand(0, 1);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.9); l.setLongitude(116.4);
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("LAL " + VersionUtils.init().getLAL() + " " + VersionUtils.init().getLON() + " stopped " + shadowOf(c.get()).isStoppedBySelf());
    }

    @Test
    public void update() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        System.out.println("storage " + android.os.Environment.getExternalStorageState() + " path " + Config.INSTALLPATH);
        Intent i = new Intent(app, UpdateService.class);
        i.putExtra("downPath", "http://api.shop.example/app/meltavel-1.1.apk");
        i.putExtra("toFilePath", Config.INSTALLPATH);
        ServiceController<UpdateService> c = Robolectric.buildService(UpdateService.class, i).create().startCommand(0, 1);
        File f = new File(Config.INSTALLPATH);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) { Thread.sleep(100); }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("file " + f.exists() + " " + f.length() + " notifs " + shadowOf(nm).getAllNotifications().size());
        shadowOf(Looper.getMainLooper()).runOneTask();
        System.out.println("notifs after one " + shadowOf(nm).getAllNotifications().size());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("started " + started + " " + (started == null ? "" : started.getType()) + " stopped " + shadowOf(c.get()).isStoppedBySelf());
    }
}
