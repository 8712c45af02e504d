/*
 * Checks that getUriForFileAdaptAll maps a file in the cache folder to a content URI under the
 * app's fileprovider authority and its cache path.
 */
package com.ralralix.webview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareFileProviderTest {

    @Test
    public void givesContentUrisForTheAppsFiles() {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getCacheDir(), "share/image.jpg");
        Uri expected = Uri.parse("content://com.ralralix.webview.fileprovider/cache/share/image.jpg");

        assertEquals(expected, ShareFileProvider.getUriForFileAdaptAll(context, image));
        // An empty second argument gives the same URI as the two-argument form.
        assertEquals(expected, ShareFileProvider.getUriForFileAdaptAll(context, "", image));
        // A null file gives null rather than an exception.
        assertNull(ShareFileProvider.getUriForFileAdaptAll(context, null));
    }
}
