/*
 * Carries a lookup's status and result as two Strings with a getter and setter each; both start
 * null and are stored unchanged.
 */
package com.evdezo.barojob.model;

import java.io.Serializable;

public class RequestResult implements Serializable {

    /**
     * 조회 상태
     */
    private String _STATUS;

    /**
     * 조회 결과
     */
    private String _RESULT;

    public String get_STATUS() {
        return _STATUS;
    }

    public void set_STATUS(String _STATUS) {
        this._STATUS = _STATUS;
    }

    public String get_RESULT() {
        return _RESULT;
    }

    public void set_RESULT(String _RESULT) {
        this._RESULT = _RESULT;
    }
}
