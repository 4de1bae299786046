/*
 * Stand-in for the Umeng push SDK's message, which can't be had here: read from the pushed JSON,
 * its id (msg_id), its extras ("extra", an object of strings) and its custom text ("custom").
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public Map<String, String> extra = new HashMap<String, String>();
    public String custom;

    public UMessage(JSONObject json) {
        msg_id = json.optString("msg_id");
        custom = json.optString("custom");
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extras.optString(key));
            }
        }
    }
}
