/*
 * Base of the response types that add their payload fields. code is a primitive int, so a response
 * without a code reads as 0 and isSuccess returns true.
 */
package cn.zalvoria.entity;

/**
 * 接口返回的基类：code 为 0 表示成功
 */
public class Resp {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
