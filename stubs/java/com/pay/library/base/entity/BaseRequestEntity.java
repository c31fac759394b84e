// Replacement for the maker's response envelope: {"code":0,"msg":"...","data":...}; code 0 is success.
package com.pay.library.base.entity;

public class BaseRequestEntity<T> {

    private int code;
    private String msg;
    private T data;

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
