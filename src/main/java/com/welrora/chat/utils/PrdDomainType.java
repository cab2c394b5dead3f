/*
 * Mode numbers that DomainConfig maps to a server address: production, development and uat.
 */
package com.welrora.chat.utils;

public interface PrdDomainType {

	public static final int prd = 1;
	public static final int dev = 2;
	public static final int uat = 3;
}
