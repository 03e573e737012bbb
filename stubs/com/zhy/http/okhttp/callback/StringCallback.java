// Stand-in for okhttputils' callback.StringCallback: the body as a String.
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }

    /** Callers override either this or onResponse(String, int). */
    @Override
    public void onResponse(Object response, int id) {
        onResponse((String) response, id);
    }

    /**
     * Does nothing unless overridden here; in okhttputils it is abstract.
     */
    public void onResponse(String response, int id) {
    }
}
