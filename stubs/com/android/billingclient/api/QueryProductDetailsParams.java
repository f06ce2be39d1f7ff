// Stand-in for Play Billing's product query (com.android.billingclient.api.QueryProductDetailsParams):
// the Play Store is not rebuilt. The ids of the products a query asks for (all are in-app products).
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams
{
    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList)
    {
        this.productList = productList;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private List<Product> m_productList;

        public Builder setProductList(List<Product> productList)
        {
            m_productList = productList;
            return this;
        }

        public QueryProductDetailsParams build()
        {
            return new QueryProductDetailsParams(m_productList);
        }
    }

    public static final class Product
    {
        final String productId;

        private Product(String productId)
        {
            this.productId = productId;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private String m_productId;

            public Builder setProductId(String productId)
            {
                m_productId = productId;
                return this;
            }

            public Builder setProductType(String productType)
            {
                // The type is ignored in this stub, while Play Billing keeps it as part of the
                // query.
                return this;
            }

            public Product build()
            {
                return new Product(m_productId);
            }
        }
    }
}
