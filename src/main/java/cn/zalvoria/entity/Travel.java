/*
 * A travel agency entry: a nullable Integer id and a name, both settable.
 */
package cn.zalvoria.entity;

/**
 * 旅行社（达人公司）
 */
public class Travel {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
