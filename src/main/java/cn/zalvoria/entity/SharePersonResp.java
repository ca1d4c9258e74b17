/*
 * Result of the invite-code check. inviteMan is a plain string and is null when the response omits
 * it.
 */
package cn.zalvoria.entity;

/**
 * 邀请码校验的返回：inviteMan 为邀请人
 */
public class SharePersonResp extends Resp {
    private String inviteMan;

    public String getInviteMan() {
        return inviteMan;
    }
}
