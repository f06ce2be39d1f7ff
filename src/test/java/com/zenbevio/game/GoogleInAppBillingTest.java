package com.zenbevio.game;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleInAppBillingTest
{
    private List<ProductDetails> products;
    private int[] codes;
    private Purchase purchase;
    private final GoogleInAppBilling.OnLaunchBillingFlowListener flow = (code, responseCode, p) -> {
        codes = new int[]{code, responseCode};
        purchase = p;
    };

    @Before
    public void setUp() throws Exception
    {
        Field kept = GoogleInAppBilling.class.getDeclaredField("m_productDetails");
        kept.setAccessible(true);
        ((List<?>) kept.get(null)).clear();
        Robolectric.buildActivity(CustomMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        GoogleInAppBilling.OnIntialize(new String[]{"gems_100", "gems_500"}, list -> products = list);
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializeQueriesThenKeepsList()
    {
        assertEquals(2, products.size());
        assertEquals("gems_500", products.get(1).getProductId());
        products = null;
        GoogleInAppBilling.OnIntialize(new String[]{"other"}, list -> products = list);
        assertEquals("gems_100", products.get(0).getProductId());
    }

    @Test
    public void launchBillingFlowUnpaidThenPaid()
    {
        GoogleInAppBilling.LaunchBillingFlow("gems_100", flow);
        idle();
        assertArrayEquals(new int[]{0, USER_CANCELED}, codes);
        assertNull(purchase);
        BillingClient.payNextFlow();
        GoogleInAppBilling.LaunchBillingFlow("gems_100", flow);
        idle();
        assertArrayEquals(new int[]{0, OK}, codes);
        assertEquals(Purchase.PurchaseState.PURCHASED, purchase.getPurchaseState());
    }

    @Test
    public void launchBillingFlowUnknownProduct()
    {
        GoogleInAppBilling.LaunchBillingFlow("gems_999", flow);
        assertArrayEquals(new int[]{-1, 0}, codes);
    }
}
