package com.valtetro.commonlib;

import java.util.ArrayList;

/**
 * Shared base for loaders: holds the request and the result callback, both set once in the
 * constructor.
 */
public abstract class LoaderBase {

    /*
        * Callback that receives the result of a load.
        * An empty list is passed when there is no data to show.
        * */
    public interface ResultCallback<T> {
        void onResult(String result, ArrayList<T> data, String error);
    }

    /**
     * Raw type, so data lists of any element type pass unchecked.
     */
    public ResultCallback callback;
    public ApiRequest session;

    public LoaderBase(ApiRequest session,ResultCallback callback)
    {
        this.session = session;
        this.callback = callback;
    }
}
