// Stand-in for Play Billing's flow parameters (com.android.billingclient.api.BillingFlowParams): the
// Play Store is not rebuilt. The store stand-in answers a flow without reading its products, so the
// builders keep nothing.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams
{
    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
        {
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams();
        }
    }

    public static final class ProductDetailsParams
    {
        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            public Builder setProductDetails(ProductDetails productDetails)
            {
                return this;
            }

            public ProductDetailsParams build()
            {
                return new ProductDetailsParams();
            }
        }
    }
}
