package com.zenbevio.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InAppReviewTest
{
    private final StringBuilder results = new StringBuilder();

    @Before
    public void setUp() throws Exception
    {
        for (String name : new String[]{"m_manager", "m_review_info"})
        {
            Field field = InAppReview.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.buildActivity(CustomMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    private void show()
    {
        InAppReview.Show(results::append);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showWithPlayStoreThenReusesReviewInfo()
    {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        packages.installPackage(store);
        show();
        // The kept ReviewInfo is reused: no new request, which would now fail.
        packages.removePackage("com.android.vending");
        show();
        assertEquals("11", results.toString());
    }

    @Test
    public void showWithoutPlayStoreFails()
    {
        show();
        assertEquals("0", results.toString());
    }
}
