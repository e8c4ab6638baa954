/*
 * Saves an in-progress chat message for each id in the private SharedPreferences file
 * chattingMsgOptions, keyed by the id as a decimal string; writes use commit, so they finish
 * before returning.
 */
package com.evdezo.barojob.myUtils;

import android.content.Context;
import android.content.SharedPreferences;

public class ChattingPreferOptions {

    SharedPreferences.Editor editor;
    SharedPreferences pref;

    //작성중인 메시지를 저장하기 위한 변수
    public ChattingPreferOptions(Context context) {
        pref = context.getSharedPreferences("chattingMsgOptions", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setMsg(long id, String msg) {
        editor.putString(String.valueOf(id), msg);
        editor.commit();
    }

    public String getMsg(long id) {

        // Returns null when no draft is stored for the id.
        return pref.getString(String.valueOf(id), null);
    }

    public void delMsg(long id) {
        editor.remove(String.valueOf(id));
        editor.commit();
    }
}
