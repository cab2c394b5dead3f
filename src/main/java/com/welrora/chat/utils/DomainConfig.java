/*
 * Singleton that keeps a mode from PrdDomainType and turns it into a server base address; each
 * getInstance call overwrites the mode, and getDomain lets a homechat.domain system property
 * override the chosen address.
 */
package com.welrora.chat.utils;

public class DomainConfig {

	private static DomainConfig config;
	// 配置域名的地址
	private String domain = "http://www.app-server.example";
	private int mode;

	private DomainConfig() {

	}

	public static DomainConfig getInstance(int mode) {
		if (config == null)
			config = new DomainConfig();
		config.setMode(mode);
		return config;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public String getDomain() {
		
		// For modes other than prd and dev the switch leaves domain at its last value, which
		// starts as the production address.
		switch (mode) {
		case PrdDomainType.prd:
			domain = "http://www.app-server.example";
			break;
		case PrdDomainType.dev:
			domain = "http://192.168.85.58:8080";
			break;
		default:
			break;
		}
		
		return System.getProperty("homechat.domain", domain);
	}

}
