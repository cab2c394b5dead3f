/*
 * Maps the user_db_entity table through xUtils annotations: each private field is one column,
 * reached only through its getter and setter.
 */
package com.garrobex.xutils3lib.entitys;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The stored login: the login url, the names of its parameters and their values. HttpRequestAPI
 * logs in again with it when the server answers needLogin.
 */
@Table(name = "user_db_entity")
public class UserDbEntity {

    /**
     * Unlike ServerConfig, autoGen keeps its default here, so the database generates the id when
     * the row is saved.
     */
    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "url")
    private String url;

    /**
     * The login request parameter name under which the phone value is sent.
     */
    @Column(name = "loginNoParaName")
    private String loginNoParaName;

    @Column(name = "phone")
    private String phone;

    /**
     * The login request parameter name under which the pwd value is sent.
     */
    @Column(name = "loginPwdParaName")
    private String loginPwdParaName;

    @Column(name = "pwd")
    private String pwd;

    /**
     * The login request parameter name under which the role value is sent.
     */
    @Column(name = "loginRoleParaName")
    private String loginRoleParaName;

    @Column(name = "role")
    private String role;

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

    public String getLoginNoParaName() {
        return loginNoParaName;
    }

    public void setLoginNoParaName(String loginNoParaName) {
        this.loginNoParaName = loginNoParaName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLoginPwdParaName() {
        return loginPwdParaName;
    }

    public void setLoginPwdParaName(String loginPwdParaName) {
        this.loginPwdParaName = loginPwdParaName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getLoginRoleParaName() {
        return loginRoleParaName;
    }

    public void setLoginRoleParaName(String loginRoleParaName) {
        this.loginRoleParaName = loginRoleParaName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
