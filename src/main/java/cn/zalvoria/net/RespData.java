/*
 * A generic server reply like Resp, with an untyped expert payload that callers cast to the type
 * they expect. A missing code reads as 0, so isSuccess is then true.
 */
package cn.zalvoria.net;

/**
 * 通用返回数据：code 为 0 表示成功，expert 为登录、注册等接口返回的专家信息
 */
public class RespData {
    private int code;
    private String msg;
    private Object expert;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getExpert() {
        return expert;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
