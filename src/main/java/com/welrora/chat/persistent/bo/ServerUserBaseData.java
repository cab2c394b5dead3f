/*
 * Empty supertype of ServerUserData and ServerContactData; it adds no state.
 */
package com.welrora.chat.persistent.bo;

public class ServerUserBaseData {
}
