/*
 * Wraps the Google Play Billing client for a Unity game. OnIntialize connects once, queries in-app
 * product details for the given IDs and caches them, and LaunchBillingFlow finds a cached product
 * by ID and opens the purchase screen. Purchase outcomes arrive asynchronously through the shared
 * purchasesUpdatedListener. It hands each purchase to handlePurchase, which consumes it before
 * telling the caller. All state is static, so products can only be found after OnIntialize has
 * filled the cache, and only the listener from the latest LaunchBillingFlow call receives results.
 */
package com.zenbevio.game;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleInAppBilling
{
    /**
     * Receives the cached product details; the list is empty if the first connection or query
     * failed.
     */
    interface OnIntializeBillingListener
    {
        void onCallback(List<ProductDetails> productDetails);
    }

    /**
     * purchase is non-null only after a purchased item was consumed successfully.
     */
    interface OnLaunchBillingFlowListener
    {
        // code ：0 结果见responseCode  ， -1 找不到商品
        // responseCode 请查看BillingClient.BillingResponseCode
        void onCallback(int code, int responseCode, Purchase purchase);
    }

    /**
     * Built in OnIntialize and reused by handlePurchase and LaunchBillingFlow; it stays null until
     * OnIntialize gets past its cache check.
     */
    private static BillingClient m_billingClient;
    private static List<String> m_productIDs = new ArrayList<>();
    /**
     * Filled only by a successful product query; once non-empty it makes later OnIntialize calls
     * return at once without reconnecting.
     */
    private static List<ProductDetails> m_productDetails = new ArrayList<>();

    /**
     * Overwritten by each LaunchBillingFlow call, so purchase and consume results go to whichever
     * listener was set last.
     */
    private static OnLaunchBillingFlowListener m_onLaunchBillingFlowListener = null;

    /**
     * Registered on the client when it is built, so every purchase update from Play arrives here.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        // An OK result with a null or empty list is reported the same way as a failure: once, with
        // a null purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0)
        {
            LogInfo("onPurchasesUpdated success");
            for (Purchase purchase : purchases)
            {
                handlePurchase(purchase);
            }
        }
        else
        {
            LogInfo("onPurchasesUpdated failed , code = " + billingResult.getResponseCode() + " , msg = " + billingResult.getDebugMessage());
            m_onLaunchBillingFlowListener.onCallback(0, billingResult.getResponseCode(), null);
        }
    };

    private static void handlePurchase(final Purchase purchase)
    {
        // Pending and other non-purchased states are not consumed and are reported as code 0, OK,
        // with a null purchase.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
        {
            LogInfo("handlePurchase skipped , purchase state = " + purchase.getPurchaseState());
            m_onLaunchBillingFlowListener.onCallback(0, BillingClient.BillingResponseCode.OK, null);
            return;
        }

        // Consuming the token lets the same in-app product be bought again; the caller gets the
        // Purchase only after consumption succeeds.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = (r_billingResult, r_purchaseToken) -> {
            if (r_billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                LogInfo("onConsumeResponse success");
                m_onLaunchBillingFlowListener.onCallback(0, r_billingResult.getResponseCode(), purchase);
            }
            else
            {
                LogInfo("onConsumeResponse failed , code = " + r_billingResult.getResponseCode() + "  ,  msg = " + r_billingResult.getDebugMessage());
                m_onLaunchBillingFlowListener.onCallback(0, r_billingResult.getResponseCode(), null);
            }
        };
        m_billingClient.consumeAsync(consumeParams, listener);
    }

    // 初始化billing 信息列表
    public static void OnIntialize(String[] r_ids, OnIntializeBillingListener r_listener)
    {
        // Once products are cached, r_ids is ignored, so a later call with different IDs still
        // returns the first list.
        if (m_productDetails != null && m_productDetails.size() > 0)
        {
            r_listener.onCallback(m_productDetails);
            return;
        }

        m_productIDs.clear();
        m_productIDs.addAll(Arrays.asList(r_ids));

        // enablePendingPurchases lets pending transactions reach purchasesUpdatedListener, where
        // handlePurchase filters them by state.
        m_billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        m_billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    LogInfo("google billing connect success");

                    // Every ID is queried as an INAPP one-time product.
                    List<QueryProductDetailsParams.Product> ids = new ArrayList<>();
                    for (String id : m_productIDs)
                    {
                        ids.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
                    }

                    QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(ids).build();

                    // r_listener is called whether or not the query succeeds; on failure it gets
                    // the previous cache, which is empty on a first run.
                    m_billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult1, list) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            m_productDetails.clear();
                            m_productDetails.addAll(list);
                        }
                        else
                        {
                            LogInfo("android billing query products failed , " + billingResult1.getResponseCode() + "  ,  " + billingResult1.getDebugMessage());
                        }

                        r_listener.onCallback(m_productDetails);
                    });
                }
                else
                {
                    LogInfo("google billing connect failed , " + billingResult.getResponseCode() + "  ,  " + billingResult.getDebugMessage());
                    r_listener.onCallback(m_productDetails);
                }
            }

            // No reconnect is attempted; a new client is built only by OnIntialize while the cache
            // is empty.
            @Override
            public void onBillingServiceDisconnected()
            {
                //Googleplay进程断开时回调
                LogInfo("google billing disconnect");
            }
        });
    }

    // 拉起支付界面
    public static void LaunchBillingFlow(String r_id, OnLaunchBillingFlowListener r_onLaunchBillingFlowListener)
    {
        // Set before the lookup so that the not-found case also reports to this caller.
        m_onLaunchBillingFlowListener = r_onLaunchBillingFlowListener;

        // 获取商品信息
        ProductDetails productDetails = null;
        for (ProductDetails temp : m_productDetails)
        {
            // The first cached entry with an exactly matching ID is used; null entries are
            // skipped.
            if (temp != null && temp.getProductId().equals(r_id))
            {
                productDetails = temp;
                break;
            }
        }

        if (productDetails == null)
        {
            LogInfo("LaunchBillingFlow 失败 , 找不到id为" + r_id + "的商品");
            // -1 marks an unknown ID; responseCode and purchase carry no result here.
            m_onLaunchBillingFlowListener.onCallback(-1, 0, null);
            return;
        }

        final ProductDetails finalProductDetails = productDetails;
        // The flow always carries this one product, added to the list inline by an anonymous
        // ArrayList subclass.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>()
        {{
            add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(finalProductDetails).build());
        }};

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

        // Launch the billing flow
        BillingResult billingResult = m_billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
        // This code only says whether the purchase screen opened; the outcome arrives later in
        // purchasesUpdatedListener, so no listener call is made here.
        LogInfo("LaunchBillingFlow responseCode = " + billingResult.getResponseCode());
    }

    /**
     * All messages go to logcat under the tag "Unity".
     */
    private static void LogInfo(String msg)
    {
        Log.i("Unity", msg);
    }
}
