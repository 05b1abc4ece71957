// Small working stand-in for the (not served, obfuscated) map search SDK:
// the result of a bus route search, its list of paths.
package com.a.a.a.k;

import java.util.List;

public class b {

	private final List<a> paths;

	public b(List<a> paths) {
		this.paths = paths;
	}

	/** The paths found. */
	public List<a> b() {
		return paths;
	}
}
