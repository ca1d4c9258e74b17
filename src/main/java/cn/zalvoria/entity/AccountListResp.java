/*
 * Holds the wallet reply: balance and total income as strings, plus a list of entries, each with
 * an amount, a kind code, a label and two time strings.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 钱包：余额、累计收入和收支明细（type 1 收入、2 支出，date 为分组的日期）
 */
public class AccountListResp extends Resp {
    /**
     * The balance and the total are kept as the strings received, so arithmetic needs parsing
     * first.
     */
    private String money;
    private String all_money;
    private List<AccountListEntity> list;

    public String getMoney() {
        return money;
    }

    public String getAll_money() {
        return all_money;
    }

    public List<AccountListEntity> getList() {
        return list;
    }

    /**
     * A non-static inner class, so each entry is tied to an enclosing AccountListResp instance.
     */
    public class AccountListEntity {
        /**
         * A float, unlike the string totals above; compare or add them only after parsing the
         * strings.
         */
        private float price;
        private int type;
        private String name;
        private String time;
        private String date;

        public float getPrice() {
            return price;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getDate() {
            return date;
        }
    }
}
