/*
 * Reads result and msg from the cloud's JSON; absent keys give 0 and "", so a failed request
 * arrives as result 0 with its msg.
 */
package com.dalravex.assistance.entity;

import org.json.JSONObject;

/**
 * The cloud's answer to unbinding an account from a gateway, or to advice handed in.
 */
public class DeleteUserEntity {
    private int result;
    private String msg;

    public DeleteUserEntity(JSONObject json) {
        result = json.optInt("result");
        msg = json.optString("msg");
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
