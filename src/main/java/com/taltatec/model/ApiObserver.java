/*
 * Base RxJava observer that turns each reply or error into one onResponse(code, message, response)
 * call for subclasses. A reply without a status gets code -1 and the localized network-error text.
 * A nonzero code with an empty message also gets that text. Each reply's raw text goes to
 * HeaderManager.push, so later requests carry its context headers. Errors are mapped through
 * ErrorMapper, fall back to ErrorMapper.NETWORK_ERROR when mapping throws, and always pass a null
 * response.
 */
package com.taltatec.model;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.taltatec.App;
import com.taltatec.R;
import com.taltatec.error.ErrorMapper;
import com.taltatec.request.header.HeaderManager;
import com.taltatec.util.TextHelper;

/**
 * 网络请求结果的观察者
 */

public abstract class ApiObserver implements Observer {

    public abstract void onResponse(int code, String message, BaseResponse baseResponse);

    @Override
    public void onSubscribe(Disposable d) {

    }

    public void handleResponse(BaseResponse response) {
        if (response.status == null) {
            response.status = new ResponseStatus();
            response.status.code = -1;
            response.status.message = App.getInstance().getContext().getString(R.string.show_self_sdk_dialog_text_net_wrong);
        }
        String message = response.status.message;
        if (TextHelper.isEmpty(message) && response.status.code != 0) {
            message = App.getInstance().getContext().getString(R.string.show_self_sdk_dialog_text_net_wrong);
        }

        HeaderManager.push(response.raw);
        onResponse(response.status.code, message, response);
    }


    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        try{
            ApiException apiException = ErrorMapper.toApiException(e);
            onResponse(apiException.code, apiException.message, null);
        }catch (Exception netException){
            onResponse(ErrorMapper.NETWORK_ERROR, App.getInstance().getContext().getString(R.string.show_self_sdk_dialog_text_net_wrong), null);
        }

    }

    @Override
    public void onNext(Object responseBody) {
        // The cast relies on the stream emitting BaseResponse, as ApiService.post declares.
        handleResponse((BaseResponse) responseBody);
    }
}
