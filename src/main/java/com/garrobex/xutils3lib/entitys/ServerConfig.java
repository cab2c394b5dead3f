package com.garrobex.xutils3lib.entitys;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The one-row server settings table that ServerConfigDao keeps. The id is written with the row
 * (not generated), so a row can be saved.
 */
@Table(name = "server_config")
public class ServerConfig {

    @Column(name = "id", isId = true, autoGen = false)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
