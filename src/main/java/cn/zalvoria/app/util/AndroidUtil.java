package cn.zalvoria.app.util;

import cn.zalvoria.GlobalContext;

public class AndroidUtil {

    public static int dip2px(float dp) {
        return DensityUtils.dp2px(GlobalContext.getInstance(), dp);
    }
}
