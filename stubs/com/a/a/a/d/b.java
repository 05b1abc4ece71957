// Small working stand-in for the (not served, obfuscated) map search SDK:
// a map point. The first number (longitude) comes back from b(), the second
// (latitude) from a().
package com.a.a.a.d;

public class b {

	private final double first;
	private final double second;

	public b(double longitude, double latitude) {
		this.first = longitude;
		this.second = latitude;
	}

	/** The second number given to the constructor (latitude). */
	public double a() {
		return second;
	}

	/** The first number given to the constructor (longitude). */
	public double b() {
		return first;
	}

	@Override
	public String toString() {
		return first + "," + second;
	}
}
