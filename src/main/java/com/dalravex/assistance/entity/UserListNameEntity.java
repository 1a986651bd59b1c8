/*
 * Copies result, msg and each extdata entry's username out of the JSON, keeping the entries in
 * array order.
 */
package com.dalravex.assistance.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The cloud's list of the accounts bound to a gateway.
 */
public class UserListNameEntity {
    private int result;
    private String msg;
    private ArrayList<Extdata> extdata = new ArrayList<Extdata>();

    public UserListNameEntity(JSONObject json) {
        result = json.optInt("result");
        msg = json.optString("msg");
        JSONArray array = json.optJSONArray("extdata");
        // A missing or non-array extdata leaves the list empty, as with the fallback JSON of a
        // failed request.
        for (int i = 0; array != null && i < array.length(); i++) {
            Extdata data = new Extdata();
            data.username = array.optJSONObject(i).optString("username");
            extdata.add(data);
        }
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<Extdata> getExtdata() {
        return extdata;
    }

    public static class Extdata {
        /**
         * Set only by the outer constructor, which can reach this private field.
         */
        private String username;

        public String getUsername() {
            return username;
        }
    }
}
