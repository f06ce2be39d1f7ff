// Stand-in for the LINE SDK's client builder (com.linecorp.linesdk.api.LineApiClientBuilder):
// LINE's app and servers are a sign-in service and are not rebuilt. It builds a client of a channel.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder
{
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId)
    {
        this.channelId = channelId;
    }

    public LineApiClient build()
    {
        return new LineApiClient(channelId);
    }
}
