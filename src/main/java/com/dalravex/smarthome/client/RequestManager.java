/*
 * Each call builds a GET URL on the configured cloud root with URL-encoded query parameters,
 * fetches the JSON through getJson and wraps it in an entity. getJson never throws: any failure
 * becomes a JSON with result 0, so callers always get an entity to inspect.
 */
package com.dalravex.smarthome.client;

import com.dalravex.assistance.entity.DeleteUserEntity;
import com.dalravex.assistance.entity.LoginEntity;
import com.dalravex.assistance.entity.UserListNameEntity;
import com.dalravex.assistance.entity.WorkConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The cloud server's HTTP interface. Every call blocks, so it runs on a worker thread.
 */
public class RequestManager {

    public static String getServerRootUrl() {
        return WorkConfig.cloudUrl();
    }

    public static LoginEntity login(String username, String password) {
        return new LoginEntity(getJson(getServerRootUrl() + "/user/login?username=" + encode(username)
                + "&password=" + encode(password)));
    }

    public static UserListNameEntity userListName(String gwid) {
        return new UserListNameEntity(getJson(getServerRootUrl() + "/user/list?gwid=" + encode(gwid)));
    }

    public static DeleteUserEntity deleteUser(String gwid, String username) {
        return new DeleteUserEntity(getJson(getServerRootUrl() + "/user/delete?gwid=" + encode(gwid)
                + "&username=" + encode(username)));
    }

    public static DeleteUserEntity advice(String username, String content) {
        return new DeleteUserEntity(getJson(getServerRootUrl() + "/user/advice?username=" + encode(username)
                + "&content=" + encode(content)));
    }

    static String encode(String value) {
        // URLEncoder turns a space into "+" and "a&b" into "a%26b", so a value can't break up the
        // query.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // On any exception the value is used unencoded.
            return value;
        }
    }

    /**
     * The JSON a GET answers; on failure {"result":0,"msg":<why>}.
     */
    static JSONObject getJson(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are EquipmentTaskTime (5000 ms); the read limit applies to each read,
            // not to the whole body.
            connection.setConnectTimeout((int) WorkConfig.EquipmentTaskTime);
            connection.setReadTimeout((int) WorkConfig.EquipmentTaskTime);
            // A non-2xx status makes getInputStream throw, and a body that isn't JSON makes the
            // JSONObject constructor throw; both end in the fallback below.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            JSONObject failed = new JSONObject();
            try {
                // The catch only satisfies the checked JSONException that put declares.
                failed.put("result", 0);
                failed.put("msg", "网络连接失败");
            } catch (Exception ignored) {
            }
            return failed;
        }
    }
}
