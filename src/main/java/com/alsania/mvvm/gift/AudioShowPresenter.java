/*
 * Builds GET requests for a live audio room and answers one status question from the room's
 * configuration. Each request method assembles a URL and pairs it with empty RequestParams and a
 * ResponseParser built with 1. It then hands the result to the caller's RequestListener through
 * BaseHttpRequest.executeGet; nothing is parsed or stored here. The activity and context given to
 * the constructor are the only state and are kept for the presenter's lifetime.
 */
package com.alsania.mvvm.gift;

import android.content.Context;

import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.show.bean.RoomConfig;
import com.alsania.ui.show.AudioShowActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class AudioShowPresenter {
    private AudioShowActivity activity;
    private Context context;

    public AudioShowPresenter(AudioShowActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void requestOccupyArmy(int armyId, RequestListener listener) {
        RequestParams requestParams = new RequestParams();
        ResponseParser responseParser = new ResponseParser(1);
        // The path is built with the id, run through BaseHttpRequest.transform with mode 1, and
        // the result is formatted with the id once more before use.
        String urlFormat = String.format("armyservice/custarmygrouprank/occupyarmy/%s", armyId + "");
        String url = String.format(BaseHttpRequest.transform(urlFormat, 1), armyId + "");
        BaseHttpRequest httpRequest = new BaseHttpRequest(url, requestParams, responseParser, context);
        httpRequest.executeGet(listener);
    }

    /**
     * Returns true only when the activity and its roomConfig are both present and getLiveStatus()
     * is 1 or 2; a null activity or config yields false.
     */
    public boolean isOccupiedArmy() {
        if (activity != null) {
            RoomConfig roomConfig = this.activity.roomConfig;
            if (roomConfig != null) {
                int status = roomConfig.getLiveStatus();
                return status == 1 || status == 2;
            }
        }
        return false;
    }
    public Context getContext() {
        return context;
    }

    public void requestUserInfo(int id, RequestListener requestListener) {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        HashMap<Object, Object> urlParams = new LinkedHashMap<>();
        urlParams.put("uid", id);
        // The id fills the path template and is also sent as the uid query parameter;
        // LinkedHashMap keeps the parameters in insertion order.
        String url = ServerApi.getInstance().buildUrlWithParams(String.format(NetConfig.UserPropsPath, id), urlParams);
        BaseHttpRequest httpRequest = new BaseHttpRequest(url, params, parser, context);
        httpRequest.executeGet(requestListener);
    }

    public AudioShowActivity getActivity() {
        return activity;
    }

}
