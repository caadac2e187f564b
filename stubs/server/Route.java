// Backend stand-in (not part of the app): one endpoint of the stand-in server. It answers from the
// Store's state and the request; what it returns is sent as JSON (a String is sent as it is).
package server;

public interface Route {
	Object handle(Req req) throws Exception;
}
