/*
 * Robolectric test of InAppReview.Show, whose callback values are appended to one string in call
 * order. Before each test the kept review info is cleared and the main activity is launched.
 */
package com.zenbevio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InAppReviewTest
{
    private final StringBuilder results = new StringBuilder();

    @Before
    public void setUp()
    {
        // Drops any ReviewInfo kept from an earlier test.
        ReflectionHelpers.setStaticField(InAppReview.class, "m_review_info", null);
        Robolectric.buildActivity(CustomMainActivity.class, new Intent()).setup();
    }

    private void show()
    {
        // Results arrive on the main looper, so show() idles it before returning.
        InAppReview.Show(results::append);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showWithoutThenWithPlayStore()
    {
        // Without a Play Store package the request fails and reports 0; once the package is
        // installed it reports 1.
        show();
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        packages.installPackage(store);
        show();
        // Reuses the kept ReviewInfo: a new request would now fail.
        packages.removePackage("com.android.vending");
        show();
        assertEquals("011", results.toString());
    }
}
