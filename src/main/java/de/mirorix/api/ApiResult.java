/*
 * Carries the outcome of an API call as a status plus a readable message. Instances come only from
 * the two factories: one copies the fixed text of a status, the other wraps free text.
 */
package de.mirorix.api;

public class ApiResult
{
    private String message;
    private Status status;

    public enum Status
    {
        CUSTOM("custom"), SUCCESS("success"),
        NO_NETWORK("no network available"),
        INVALID_HTTP("invalid http status"),
        EMPTY_RESULT("empty result sent"),
        NO_VALID_RESULT("no valid result sent"),
        INTERNAL_ERROR("fail");

        private String message;

        private Status(String message)
        {
            this.message = message;
        }

        public String getMessage()
        {
            return message;
        }
    }

    private ApiResult(String message)
    {
        this.message = message;
        // Free-text results always report CUSTOM, so callers can tell them apart from the fixed
        // outcomes.
        this.status = Status.CUSTOM;
    }

    private ApiResult(Status status)
    {
        this.message = status.getMessage();
        this.status = status;
    }

    public static ApiResult fromStatus(Status status)
    {
        return new ApiResult(status);
    }

    public static ApiResult fromMessage(String message)
    {
        return new ApiResult(message);
    }

    public String getMessage()
    {
        return message;
    }

    public Status getStatus()
    {
        return status;
    }

}
