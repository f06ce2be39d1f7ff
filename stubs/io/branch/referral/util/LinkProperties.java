// Stand-in for Branch's link settings (io.branch.referral.util.LinkProperties): Branch's link
// service is not rebuilt. It keeps the control parameters that a created link carries.
package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkProperties
{
    private final Map<String, String> controlParams = new LinkedHashMap<>();

    public LinkProperties addControlParameter(String key, String value)
    {
        controlParams.put(key, value);
        return this;
    }

    public Map<String, String> getControlParams()
    {
        return controlParams;
    }
}
