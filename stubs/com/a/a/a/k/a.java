// Small working stand-in for the (not served, obfuscated) map search SDK:
// one bus path, its steps with the walking and total metres and the seconds.
package com.a.a.a.k;

import java.util.List;

public class a {

	private final float walkMetres;
	private final List<c> steps;
	private final float metres;
	private final long seconds;

	public a(float walkMetres, List<c> steps, float metres, long seconds) {
		this.walkMetres = walkMetres;
		this.steps = steps;
		this.metres = metres;
		this.seconds = seconds;
	}

	/** Walking metres. */
	public float a() {
		return walkMetres;
	}

	/** The steps. */
	public List<c> b() {
		return steps;
	}

	/** All metres. */
	public float c() {
		return metres;
	}

	/** Seconds. */
	public long d() {
		return seconds;
	}
}
