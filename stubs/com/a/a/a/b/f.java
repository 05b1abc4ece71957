// Small working stand-in for the (not served, obfuscated) map search SDK:
// a station search query, a keyword and a city code (the city is not used,
// the station table only holds Beijing).
package com.a.a.a.b;

public class f {

	final String keyword;

	public f(String keyword, String city) {
		this.keyword = keyword;
	}
}
