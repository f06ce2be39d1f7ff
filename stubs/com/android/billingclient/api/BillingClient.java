// Stand-in for Play Billing's client (com.android.billingclient.api.BillingClient): the Play Store
// is not rebuilt. Answers come on the main looper. The connection succeeds, a product query answers
// one ProductDetails per asked id, and the store answers unpaid (USER_CANCELED) unless a test calls
// payNextFlow(): then the next flow buys the product and consuming its token answers OK once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient
{
    public interface BillingResponseCode
    {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType
    {
        String INAPP = "inapp";
    }

    private static boolean s_payNextFlow = false;
    private static final Set<String> s_ownedTokens = new HashSet<>();

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener m_listener;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        m_listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static void payNextFlow()
    {
        s_payNextFlow = true;
    }

    public void startConnection(BillingClientStateListener listener)
    {
        // In this stub setup always answers OK and no disconnect is ever reported, unlike Play
        // Billing, which really connects to the Play Store.
        m_handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
    {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList)
            details.add(new ProductDetails(product.productId));
        m_handler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        final boolean paid = s_payNextFlow;
        s_payNextFlow = false;
        m_handler.post(() -> {
            if (!paid)
            {
                m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The user canceled the purchase."), null);
                return;
            }
            String token = UUID.randomUUID().toString();
            s_ownedTokens.add(token);
            m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(new Purchase(token, Purchase.PurchaseState.PURCHASED)));
        });
        // No purchase screen is shown here: the flow returns OK at once and posts a cancel or a
        // purchase.
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        String token = params.purchaseToken;
        BillingResult result = s_ownedTokens.remove(token)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "The item is not owned: " + token);
        m_handler.post(() -> listener.onConsumeResponse(result, token));
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener m_listener;

        private Builder()
        {
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            m_listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, and build() checks for neither this nor a listener; Play
         * Billing's build() throws when either is missing.
         */
        public Builder enablePendingPurchases()
        {
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(m_listener);
        }
    }
}
