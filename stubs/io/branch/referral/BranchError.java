// Stand-in for Branch's error value (io.branch.referral.BranchError): Branch's link service is not
// rebuilt. It carries the message and code of a failed session or link request.
package io.branch.referral;

public class BranchError
{
    static final int ERR_NO_INSTANCE = -1;

    private final String message;
    private final int errorCode;

    BranchError(String message, int errorCode)
    {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage()
    {
        return message;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
