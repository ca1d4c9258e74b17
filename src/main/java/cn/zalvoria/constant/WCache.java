package cn.zalvoria.constant;

import cn.zalvoria.app.util.GsonHelper;
import cn.zalvoria.app.util.SPUtils;
import cn.zalvoria.entity.Expert;

/**
 * 本地缓存的数据
 */
public final class WCache {

    /** 登录的专家，未登录时为 null */
    public static Expert getCacheExpert() {
        return GsonHelper.parseObject(SPUtils.getString("expert_data"), Expert.class);
    }
}
