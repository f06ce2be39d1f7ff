// Stand-in for the LINE SDK's error data (com.linecorp.linesdk.LineApiError): LINE's app and
// servers are a sign-in service and are not rebuilt. It carries a message telling what failed.
package com.linecorp.linesdk;

public class LineApiError
{
    private final String message;

    public LineApiError(String message)
    {
        this.message = message;
    }

    @Override
    public String toString()
    {
        return "LineApiError{message=" + message + "}";
    }
}
