/*
 * Robolectric tests for GoogleInAppBilling product queries and its purchase flow. The main looper
 * is idled wherever results arrive asynchronously. Each test clears the static product list and
 * initializes afresh with gem1 and gem2.
 */
package com.zenbevio.game;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleInAppBillingTest
{
    private List<ProductDetails> products;
    private String codes;
    private Purchase purchase;
    private final GoogleInAppBilling.OnLaunchBillingFlowListener flow = (code, responseCode, p) -> { codes = code + " " + responseCode; purchase = p; };

    @Before
    public void setUp()
    {
        // The product list is static; clearing it makes OnIntialize query again.
        ReflectionHelpers.<List<?>>getStaticField(GoogleInAppBilling.class, "m_productDetails").clear();
        Robolectric.buildActivity(CustomMainActivity.class, new Intent()).setup();
        // The query answers on the main looper, so products is set only after idle().
        GoogleInAppBilling.OnIntialize(new String[]{"gem1", "gem2"}, list -> products = list);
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
        assertEquals("gem2", products.get(1).getProductId());
        products = null;
        // With a list already held, OnIntialize returns it at once, without idling, and ignores
        // the new ids.
        GoogleInAppBilling.OnIntialize(new String[]{"gem3"}, list -> products = list);
        assertEquals("gem1", products.get(0).getProductId());
    }

    @Test
    public void launchBillingFlowUnknownUnpaidThenPaid()
    {
        // An id not in the list fails at once with code -1 and response 0.
        GoogleInAppBilling.LaunchBillingFlow("gem9", flow);
        assertEquals("-1 0", codes);
        GoogleInAppBilling.LaunchBillingFlow("gem1", flow);
        idle();
        // An unpaid flow ends as USER_CANCELED with code 0 and no purchase.
        assertEquals("0 " + USER_CANCELED, codes);
        assertNull(purchase);
        // After payNextFlow, the next flow ends OK with a purchased Purchase.
        BillingClient.payNextFlow();
        GoogleInAppBilling.LaunchBillingFlow("gem1", flow);
        idle();
        assertEquals("0 " + OK, codes);
        assertEquals(Purchase.PurchaseState.PURCHASED, purchase.getPurchaseState());
    }
}
