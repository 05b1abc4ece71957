// Small working stand-in for the (not served, obfuscated) map search SDK:
// the result of a station search, the stations found.
package com.a.a.a.b;

import java.util.ArrayList;

public class g {

	private final ArrayList<e> stations;

	public g(ArrayList<e> stations) {
		this.stations = stations;
	}

	/** Number of stations found. */
	public int a() {
		return stations.size();
	}

	/** The stations found. */
	public ArrayList<e> b() {
		return stations;
	}
}
