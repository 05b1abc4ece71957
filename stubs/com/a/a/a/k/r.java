// Small working stand-in for the (not served, obfuscated) map search SDK:
// a walk, its metres and its two ends (named places).
package com.a.a.a.k;

import com.a.a.a.b.e;

public class r {

	private final int metres;
	private final e from;
	private final e to;

	public r(int metres, e from, e to) {
		this.metres = metres;
		this.from = from;
		this.to = to;
	}

	/** Metres. */
	public int b() {
		return metres;
	}

	/** Where the walk starts. */
	public e c() {
		return from;
	}

	/** Where the walk ends. */
	public e d() {
		return to;
	}
}
