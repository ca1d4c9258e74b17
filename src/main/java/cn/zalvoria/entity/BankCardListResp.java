/*
 * Response listing the bank cards bound to the user, each with an id, a bank name, a card number
 * and a holder name.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 达人绑定的银行卡
 */
public class BankCardListResp extends Resp {
    private List<BankCardEntity> bankCardEntities;

    public List<BankCardEntity> getBankCardEntities() {
        return bankCardEntities;
    }

    /**
     * A non-static inner class: each card belongs to an enclosing BankCardListResp instance.
     */
    public class BankCardEntity {
        private String id;
        private String bank_name;
        /**
         * Kept as a string, so leading zeros and the full length stay as received.
         */
        private String card_num;
        private String name;

        public String getId() {
            return id;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getCard_num() {
            return card_num;
        }

        public String getName() {
            return name;
        }
    }
}
