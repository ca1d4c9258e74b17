/*
 * Ticket buyer record with a name, a phone and a count, all strings with plain setters. The count
 * is text, so callers parse it before any numeric use.
 */
package cn.zalvoria.entity;

/**
 * 购票人（保存在本地 saveperson）
 */
public class TicketBuyMsg {
    private String name;
    private String tel;
    private String num;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
