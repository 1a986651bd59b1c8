/*
 * Copies the fields of the login answer out of the JSON once, when it is built.
 */
package com.dalravex.assistance.entity;

import org.json.JSONObject;

/**
 * The cloud's answer to an account login: the gateway the account is bound to and where it is
 * reached.
 */
public class LoginEntity {
    private int result;
    private String msg;
    private String gwid;
    private String host;
    private int port;

    /**
     * optInt and optString give 0 and "" for absent keys, so the fallback JSON of a failed request
     * yields result 0, an empty gwid and host, and port 0.
     */
    public LoginEntity(JSONObject json) {
        result = json.optInt("result");
        msg = json.optString("msg");
        gwid = json.optString("gwid");
        host = json.optString("host");
        port = json.optInt("port");
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getGwid() {
        return gwid;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
