// Replacement for the maker's response envelope: {"code":0,"msg":"...","data":...}; code 0 is success.
package com.pay.library.base.entity;

public class BaseRequestEntity<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "BaseRequestEntity{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
