/*
 * Stand-in for the HomeChat backend (a server that can't be had here): one call's code. What it
 * returns becomes "data" of {status:"success", result:"", errorMessage:"", data:<it>}.
 */
package homechat;

public interface Handler {

	Object handle(Call call) throws Exception;
}
