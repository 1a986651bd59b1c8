/*
 * A single-instance enum whose methods GET a path from the gateway's HTTP port through
 * RequestManager.getJson and turn the JSON into string maps, or into a boolean for the password
 * change.
 */
package com.dalravex.smarthome.client;

import com.dalravex.assistance.entity.WorkConfig;
import com.dalravex.assistance.utils.ServiceUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The gateway's HTTP interface on its LAN address. Every call blocks, so it runs on a worker
 * thread.
 */
public enum SystemAction {
    Instance;

    private JSONObject get(String ip, String path) {
        return RequestManager.getJson("http://" + ip + ":" + WorkConfig.gatewayHttpPort() + path);
    }

    /**
     * Every value becomes a string through optString, and "message" and "code" are added when the
     * JSON lacks them. Example: the fallback {"result":0,"msg":"..."} becomes result "0", msg and
     * message both "...", and code "0".
     */
    private HashMap<String, String> toMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        if (!map.containsKey("message")) {
            map.put("message", json.optString("msg"));
        }
        if (!map.containsKey("code")) {
            map.put("code", "0");
        }
        return map;
    }

    public HashMap<String, Object> getSystemSetting(String ip) {
        return new HashMap<String, Object>(toMap(get(ip, "/system/setting")));
    }

    public HashMap<String, String> checkUpdate(String ip) {
        return toMap(get(ip, "/system/checkupdate"));
    }

    public HashMap<String, String> updateGatewayFirmwire(String ip) {
        return toMap(get(ip, "/system/update"));
    }

    /**
     * Changes the gateway's gesture password; both codes are plain.
     */
    public Boolean settingNewPassword(String oldPassword, String newPassword) {
        String ip = ServiceUtil.getService().getZytCore().getAppInfo().getGwLocalhostIP();
        // Only a result field equal to "true", as string or boolean, gives true; a failed request
        // carries result 0 and so gives false.
        return "true".equals(get(ip, "/system/password?old=" + RequestManager.encode(oldPassword)
                + "&new=" + RequestManager.encode(newPassword)).optString("result"));
    }
}
