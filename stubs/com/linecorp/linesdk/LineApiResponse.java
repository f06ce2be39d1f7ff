// Stand-in for the LINE SDK's API answer (com.linecorp.linesdk.LineApiResponse): LINE's app and
// servers are a sign-in service and are not rebuilt. It holds a result code, and the data on
// success or the error data otherwise.
package com.linecorp.linesdk;

public class LineApiResponse<R>
{
    private final LineApiResponseCode responseCode;
    private final R responseData;
    private final LineApiError errorData;

    public LineApiResponse(LineApiResponseCode responseCode, R responseData, LineApiError errorData)
    {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorData = errorData;
    }

    public boolean isSuccess()
    {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode()
    {
        return responseCode;
    }

    public R getResponseData()
    {
        return responseData;
    }

    @Override
    public String toString()
    {
        return "LineApiResponse{responseCode=" + responseCode + ", responseData=" + responseData
                + ", errorData=" + errorData + "}";
    }
}
