// Small working stand-in for the (not served, obfuscated) map search SDK:
// one bus item of a ride step, its metres.
package com.a.a.a.k;

public class p {

	private final int metres;

	public p(int metres) {
		this.metres = metres;
	}

	/** Metres. */
	public int b() {
		return metres;
	}
}
