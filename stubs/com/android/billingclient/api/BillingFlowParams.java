// Stand-in for Play Billing's flow parameters (com.android.billingclient.api.BillingFlowParams): the
// Play Store is not rebuilt. The products a billing flow is launched for.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams
{
    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList)
    {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private List<ProductDetailsParams> m_productDetailsParamsList;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
        {
            m_productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams(m_productDetailsParamsList);
        }
    }

    public static final class ProductDetailsParams
    {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails)
        {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private ProductDetails m_productDetails;

            public Builder setProductDetails(ProductDetails productDetails)
            {
                m_productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build()
            {
                return new ProductDetailsParams(m_productDetails);
            }
        }
    }
}
