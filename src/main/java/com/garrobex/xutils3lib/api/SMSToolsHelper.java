/*
 * Keeps one lazily created shared instance, reached through getInstance, whose getSMSCODE returns
 * null for any appCode and secretCode.
 */
package com.garrobex.xutils3lib.api;

public class SMSToolsHelper {

    private static SMSToolsHelper mInstance;

    private SMSToolsHelper(){

    }

    public static SMSToolsHelper getInstance(){
        if(mInstance==null){
            mInstance=new SMSToolsHelper();
        }
        return mInstance;
    }

    public String getSMSCODE( String appCode, final String secretCode){
        return null;
    }

}
