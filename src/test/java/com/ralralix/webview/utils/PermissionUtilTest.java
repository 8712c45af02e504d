/*
 * Checks PermissionUtil against Robolectric's list of granted permissions, with only CAMERA
 * granted throughout.
 */
package com.ralralix.webview.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO, CAMERA = Manifest.permission.CAMERA,
            LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void checksKeepArgumentOrderAndRequestsAskOnlyForWhatIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);

        // checkPermissions returns the missing permissions in the order they were passed, LOCATION
        // before AUDIO, and drops the granted CAMERA.
        assertArrayEquals(new String[]{LOCATION, AUDIO}, PermissionUtil.checkPermissions(activity, LOCATION, CAMERA, AUDIO));
        // checkAppPermissions maps each permission to whether it is granted.
        Map<String, Boolean> granted = PermissionUtil.checkAppPermissions(activity, LOCATION, CAMERA);
        assertEquals(Boolean.TRUE, granted.get(CAMERA));
        assertEquals(Boolean.FALSE, granted.get(LOCATION));

        // When everything is granted it returns an empty array and makes no request.
        assertArrayEquals(new String[0], PermissionUtil.checkAndApplyAppPermissions(activity, 7, CAMERA));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Otherwise it returns the missing permissions and requests exactly those under the given
        // request code, 7.
        assertArrayEquals(new String[]{AUDIO}, PermissionUtil.checkAndApplyAppPermissions(activity, 7, CAMERA, AUDIO));
        assertArrayEquals(new String[]{AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
