// Stand-in for the Facebook SDK's GraphResponse: the answer to one GraphRequest.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJsonObject;
    private final FacebookException mError;

    GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.mJsonObject = jsonObject;
        this.mError = error;
    }

    /**
     * The parsed answer, null when the request failed.
     */
    public JSONObject getJSONObject() {
        return mJsonObject;
    }
}
