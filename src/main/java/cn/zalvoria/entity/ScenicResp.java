/*
 * Wraps the list of attractions, each one parsed as a Scenic.
 */
package cn.zalvoria.entity;

import java.util.List;

/**
 * 景点列表
 */
public class ScenicResp extends Resp {
    private List<Scenic> scenic;

    public List<Scenic> getScenic() {
        return scenic;
    }
}
