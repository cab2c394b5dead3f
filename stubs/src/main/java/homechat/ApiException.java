/*
 * Stand-in for the HomeChat backend (a server that can't be had here): a refusal. Thrown by a
 * handler, it becomes {status:"failed", result:<message>, errorMessage:<message>, data:null}; the
 * app's screens show the message.
 */
package homechat;

public class ApiException extends RuntimeException {

	public ApiException(String message) {
		super(message);
	}
}
