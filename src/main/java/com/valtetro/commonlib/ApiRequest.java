/*
 * Builds one HTTP call to the server and turns its reply into an ApiResponse. The constructor
 * works out the full URL and seeds the parameter map with the device time zone. Callers then add
 * parameters and call execute, which sends through the NetHelper and parses the reply. When the
 * helper's verboseFlag is set, execute first folds all parameters into one encrypted "param" value
 * and decrypts the reply before parsing it.
 */
package com.valtetro.commonlib;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Create a request using this class
 */
public class ApiRequest {
    /**
     * fullUrl is the address actually fetched, while endpoint keeps the value as passed in.
     */
    public String endpoint, fullUrl = "";
    public NetHelper helper;
    public HashMap<String, String> params;
    public String rawResponse = "";
    public ApiResponse parsedResponse;

    public ApiRequest(String endpoint, NetHelper helper) {
        init(endpoint, helper, false);
    }

    public ApiRequest(String endpoint, NetHelper helper, boolean absolute) {
        init(endpoint, helper, absolute);
    }

    public static ApiRequest create(String endpoint, NetHelper helper, boolean absolute) {
        return new ApiRequest(endpoint, helper, absolute);
    }

    /**
     * A relative endpoint is appended to the serverAddress string resource, so it must begin with
     * whatever separator that address needs. With absolute set, the endpoint is used unchanged as
     * the URL.
     */
    private void init(String endpoint, NetHelper helper, boolean absolute) {
        this.helper = helper;

        if (absolute)
            fullUrl = endpoint;
        else
            fullUrl = helper.context.getString(R.string.serverAddress) + endpoint;

        this.endpoint = endpoint;
        params = new HashMap<String, String>();
        TimeZone obj = Calendar.getInstance().getTimeZone();
        // Every request starts with tZone set to the default calendar's zone id. setPostParams
        // clears it, while addParams keeps it.
        params.put("tZone", obj.getID());
    }

    /**
     * @param response raw response from server
     * @return apiResponse containing data
     */
    public ApiResponse parseResponse(String response) {
        // The parsed result is also kept in parsedResponse, so it can be read again after execute
        // returns.
        parsedResponse = new ApiResponse(response, this.helper);
        return parsedResponse;
    }

    /**
     * @param isPost set true to post else false for get
     * @return apiResponse containing data
     */
    public ApiResponse execute(boolean isPost) {
        if (helper.verboseFlag) {
            String key = "";
            String iv = "";
            try {
                // The cipher's key is the first sixteen characters of the digest string and the IV
                // is everything from index sixteen on. The cipher is stored on the helper so that
                // its encrypt and decrypt calls use it.
                String secret = "YOUR_SECRET_HERE";
                String md5 = helper.md5(secret);
                iv = md5.substring(16);
                key = md5.substring(0, 16);

                helper.logMessage("length of iv " + iv.length() + " & key = " + key.length());

                AesCipher aesCipher = new AesCipher(iv, key);
                helper.cipher = aesCipher;
                String hex = helper.encodeParams(params);

                String encParam = helper.encrypt(hex);

                // The plain parameters are replaced by the single encrypted value. If any earlier
                // step throws, the catch leaves the plain parameters in place and they are sent as
                // they are.
                params.clear();
                params.put("param", encParam);
            } catch (Exception ex) {

            }
        }
        rawResponse = helper.fetchUrl(fullUrl, isPost, params);
        if (helper.verboseFlag) {
            // Under verboseFlag the reply is always decrypted, and rawResponse keeps the decrypted
            // text.
            String original = helper.decrypt(rawResponse);
            rawResponse = original;
        }
        return parseResponse(rawResponse);
    }

    /**
     * @param newParams new param values
     */

    public void setPostParams(HashMap<String, String> newParams) {
        // Replaces every parameter, including the tZone value added in init.
        params.clear();
        addParams(newParams);
    }

    /**
     * Merges into the existing map. A key that is already present is overwritten by the new value.
     */
    public void addParams(HashMap<String, String> newParams) {
        for (Map.Entry<String, String> val : newParams.entrySet()) {
            params.put(val.getKey(), val.getValue());
        }

    }
}
