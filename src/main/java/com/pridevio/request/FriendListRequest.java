/*
 * Posts the user id to FRIEND_FIND_ALL_URL and turns each item of the data array into a
 * ContactInfo before reporting 241.
 */
package com.pridevio.request;

import com.pridevio.common.ApiUrls;
import com.pridevio.common.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the user's friends with their IM accounts: 241, or 242 with the server's message.
 */
public class FriendListRequest extends BaseRequest {
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final List<ContactInfo> friends = new ArrayList<ContactInfo>();

    public FriendListRequest(int userId) {
        super(ApiUrls.FRIEND_FIND_ALL_URL);
        params.put("userId", String.valueOf(userId));
    }

    public List<ContactInfo> getFriends() {
        return friends;
    }

    public String getErrorMessage() {
        return serverMessage;
    }

    @Override
    public void run() {
        try {
            JSONObject answer = post(params);
            if (answer == null) {
                notifyResult(242, this);
                return;
            }
            // Friends accumulate over runs, and a failure part way keeps those read so far.
            JSONArray data = answer.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // ContactInfo gets accid, realname and headerPic in that order, with an empty
                // string for any missing key.
                friends.add(new ContactInfo(data.getJSONObject(i).optString("accid"),
                        data.getJSONObject(i).optString("realname"), data.getJSONObject(i).optString("headerPic")));
            }
            notifyResult(241, this);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception gives 242, with getErrorMessage null or left over from an earlier
            // answer.
            notifyResult(242, this);
        }
    }
}
