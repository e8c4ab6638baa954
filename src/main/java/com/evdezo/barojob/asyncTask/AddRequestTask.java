package com.evdezo.barojob.asyncTask;

import android.content.Context;

import com.evdezo.barojob.model.Request;
import com.evdezo.barojob.model.RequestResult;

/**
 * 매물 등록: UpdateRequestTask's multipart POST, images included, to save.do and without an id. The
 * owner is the logged-in user unless a user was chosen (an admin registering for someone else).
 */
public class AddRequestTask extends UpdateRequestTask {

    static public interface IAddRequest {
        void onAddRequest(RequestResult requestResult, Request request);
    }

    private final Request request;

    public AddRequestTask(Context context, Request request, IAddRequest iAddRequest) {
        super(context, request, iAddRequest::onAddRequest);
        this.request = request;
    }

    @Override
    protected String path() {
        return "/mobile/request/save.do";
    }

    @Override
    protected String keyPart(String boundary) {
        if (request.getUser_id() > 0) {
            return "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"user_id\"\r\n\r\n" + request.getUser_id();
        }
        return "";
    }
}
