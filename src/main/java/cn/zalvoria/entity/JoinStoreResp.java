package cn.zalvoria.entity;

/**
 * 商品加入或移出店铺的结果
 */
public class JoinStoreResp extends Resp {
}
