package com.garrobex.xutils3lib.entitys;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A link prefix that the web pages hand to the app instead of loading it.
 */
@Table(name = "web_link_intercept")
public class WebLinkInterceptEntity {

    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "url")
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
