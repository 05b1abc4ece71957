// Small working stand-in for the (not served, obfuscated) map search SDK:
// one step of a bus path, either a ride (its bus items, no walk) or a walk
// (no bus items, its walk).
package com.a.a.a.k;

import java.util.ArrayList;
import java.util.List;

public class c {

	private final List<p> buses;
	private final r walk;

	public c() {
		this(new ArrayList<p>(), null);
	}

	public c(List<p> buses, r walk) {
		this.buses = buses;
		this.walk = walk;
	}

	public boolean a() {
		return false;
	}

	public boolean b() {
		return false;
	}

	/** Bus items of a ride step; empty for a walk step. */
	public List<p> c() {
		return buses;
	}

	/** The walk of a walk step; null for a ride step. */
	public r d() {
		return walk;
	}

	public boolean e() {
		return false;
	}
}
