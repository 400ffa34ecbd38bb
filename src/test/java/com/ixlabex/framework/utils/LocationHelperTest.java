package com.ixlabex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.ixlabex.framework.application.App;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Game;
import org.cocos2dx.javascript.GameCallsTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void aFixIsStoredAndToldAndAFailedFixKeepsTheOldValues() {
        AppActivity activity = Game.start();
        GameCallsTest.locate(activity, 31.25, 121.5);
        Game.grantPermissions(activity);
        final List<String> heard = new ArrayList<>();
        LocationHelper.OnLocationUpdate listener = new LocationHelper.OnLocationUpdate() {
            @Override
            public boolean onLocationChanged(double latitude, double longitude, boolean invalid) {
                heard.add(latitude + "," + longitude + "," + invalid);
                return false;
            }
        };

        LocationHelper.getInstance().startLocation(App.instance(), listener);
        Game.idle();
        assertEquals("31.25,121.5,false", heard.get(0));
        assertEquals(31.25, LocationHelper.getLatitude(), 0);

        // The fix stopped the client; the device now has no location: the old values stay, marked invalid.
        shadowOf(App.instance().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        LocationHelper.getInstance().startLocation(App.instance(), null);
        Game.idle();
        assertEquals("31.25,121.5,true", heard.get(heard.size() - 1));
        assertEquals(121.5, LocationHelper.getLongitude(), 0);
    }
}
