/*
 * Stand-in for the organisation's service-to-service sign-in library, which
 * can't be had. It only gives the two headers that library adds, taken from
 * the system properties of the same names.
 */
package filters.auth.methods;

import java.util.HashMap;
import java.util.Map;

public class InternalS2S {

	/**
	 * Returns a new map with the headers ldap_username and ldap_orgname, each
	 * from the system property of the same name; an unset property is left out.
	 */
	public static Map<String, String> getAuthHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		for (String name : new String[] { "ldap_username", "ldap_orgname" }) {
			String value = System.getProperty(name);
			if (value != null) {
				headers.put(name, value);
			}
		}
		return headers;
	}
}
