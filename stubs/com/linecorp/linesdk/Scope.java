// Stand-in for the LINE SDK's login permission (com.linecorp.linesdk.Scope): LINE's app and
// servers are a sign-in service and are not rebuilt. A scope is its permission code.
package com.linecorp.linesdk;

public class Scope
{
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return code;
    }
}
