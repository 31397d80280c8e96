/*
 * Holds the settings and caller data for one call: a URL, a tag, a string map, a spare string, and
 * what/arg fields. It also carries a listener whose progress, finish and error callbacks do
 * nothing by default, so a caller overrides only the ones it needs.
 */
package com.rallevia.hremote.util.net;

import java.util.HashMap;

public class HttpParameter {

    public String param1 = null;
    public HashMap<String, String> param2 = new HashMap<String, String>();
    public String url;
    public String tag;

    public int what;
    public int arg1;
    public String arg2;
    public Object arg3;

    // 网络连接的监听器，当完成或者出现异常时都回调
    public Http.NetActionListener listener = new Http.NetActionListener() {

        @Override
        public void onNetProgressChanged(float progress, HttpParameter parm) {

        }

        @Override
        public void onNetFinished(String strResult, HttpParameter parm) {

        }

        @Override
        public void onNetError(String errMessage, HttpParameter parm) {

        }
    };
}
