// Backend stand-in (not part of the app): the endpoints of endpoints-A.md (shop, home, catalogue,
// product page, finds, messages, feedback), answered from the Store.
package server;

import java.util.Map;

public class RoutesA {
	static void register(Map<String, Route> t) {
	}
}
