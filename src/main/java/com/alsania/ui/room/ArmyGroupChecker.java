/*
 * Sends one text request with the signed-in user's id to the create-army check path. Whatever the
 * parser returns is passed, cast to a map, straight to the callback. Nothing is cached, so each
 * call makes a fresh request.
 */
package com.alsania.ui.room;

import android.content.Context;

import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerApi;
import com.alsania.utils.PreferenceUtils;

import java.util.HashMap;

/**
 * Asks the server whether the signed-in user may create an army. The callback gets the status
 * map (the default code: may create; any other code comes with the server's message), or null
 * when no answer came.
 */
public class ArmyGroupChecker {

    public interface CheckCreateCallback {
        void onResult(HashMap<Object, Object> map);
    }

    public void checkCreate(Context context, final CheckCreateCallback callback) {
        // Expects a stored signed-in user; its id is the only parameter sent.
        UserInfo userInfo = PreferenceUtils.loadUser(context);
        RequestParams params = new RequestParams();
        params.putParam("uid", userInfo.getUserId());
        String url = ServerApi.getInstance().buildUrl("armyservice/armygroupinfo/checkcreatearmygroup.do");
        BaseHttpRequest http = new BaseHttpRequest(url, params, new ResponseParser(2), context);
        http.executeTextDefault(new RequestListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onRequestFinish(BaseHttpRequest request, Object obj) {
                // The result is handed over unchanged, so callbacks must handle a null map.
                callback.onResult((HashMap<Object, Object>) obj);
            }
        });
    }
}
