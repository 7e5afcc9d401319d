/*
 * Read-only holder of one article's id, name and picurl; the tests read rows back through getName.
 */
package com.renratra.pnlshare.bean;

/**
 * 文章列表的一条数据
 */
public class ArticleBean {

    private String id;
    private String name;
    private String picurl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicurl() {
        return picurl;
    }
}
