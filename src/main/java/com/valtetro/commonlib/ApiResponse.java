/*
 * Holds the fields of one server reply. Each field is read from the response text by key through
 * NetHelper.getJsonValue. The helper is kept so that getErrorMessage can reach string resources
 * later.
 */
package com.valtetro.commonlib;

/**
 * Object of this class is generated from response
 */
public class ApiResponse {
    public String data, code, status, type;
    public String message;
    public NetHelper helper;

    /**
     *
     * @param response raw response from server
     * @param helper context help to obtain required parameters
     */
    public ApiResponse(String response,NetHelper helper) {
        data = helper.getJsonValue(response, "data");
        code = helper.getJsonValue(response, "code");
        message = helper.getJsonValue(response, "msg");
        status = helper.getJsonValue(response, "status");
        this.helper= helper;
        type = helper.getJsonValue(response,"type");
    }

    public String getMessage() {
        return message==null?"":message;
    }
    public boolean isSuccess()
    {
        // A status of "true" or "1", in any letter case, counts as success. Every other value
        // counts as failure.
        return status.equalsIgnoreCase("true") || status.equalsIgnoreCase("1");
    }
    public String getErrorMessage()
    {
        // An empty message falls back to the ErrorOccured string resource, so callers always have
        // text to show.
        return message.equalsIgnoreCase("") ? helper.context.getString(R.string.ErrorOccured) : message;
    }
}
