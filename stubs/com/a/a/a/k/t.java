// Small working stand-in for the (not served, obfuscated) map search SDK:
// bus route planning. a(query) walks from the start to its nearest station of
// the table in com.a.a.a.b.e, rides to the station nearest the end and walks
// to the end (one single walk when both ends are nearest the same station),
// and hands the one path to the listener on the main thread.
package com.a.a.a.k;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.a.a.a.b.e;

import java.util.ArrayList;
import java.util.List;

public class t {

	private static final double WALK_METRES_PER_SECOND = 1.2;
	private static final double BUS_METRES_PER_SECOND = 6.0;
	private static final double EARTH_RADIUS_METRES = 6371000.0;

	/** The two ends of a trip. */
	public static class c {
		final com.a.a.a.d.b from;
		final com.a.a.a.d.b to;

		public c(com.a.a.a.d.b from, com.a.a.a.d.b to) {
			this.from = from;
			this.to = to;
		}
	}

	/** A bus route query; only the ends are used (mode, city and night flag are ignored). */
	public static class a {
		final c ends;

		public a(c ends, int mode, String city, int night) {
			this.ends = ends;
		}
	}

	public interface d {
		void a(b result, int rcode);

		void a(g result, int rcode);

		void a(z result, int rcode);

		void a(n result, int rcode);
	}

	private d listener;

	public t(Context context) {
	}

	public void a(d listener) {
		this.listener = listener;
	}

	public void a(a query) {
		List<com.a.a.a.k.a> paths = new ArrayList<com.a.a.a.k.a>();
		if (query != null && query.ends != null
				&& query.ends.from != null && query.ends.to != null) {
			paths.add(plan(query.ends.from, query.ends.to));
		}
		final b result = new b(paths);
		final d target = listener;
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.a(result, 1000);
			}
		});
	}

	private static com.a.a.a.k.a plan(com.a.a.a.d.b from, com.a.a.a.d.b to) {
		e start = new e("起点", from);
		e end = new e("终点", to);
		e first = nearest(from);
		e last = nearest(to);
		List<com.a.a.a.k.c> steps = new ArrayList<com.a.a.a.k.c>();
		if (first == last) {
			int walk = metres(from, to);
			steps.add(walkStep(walk, start, end));
			return new com.a.a.a.k.a(walk, steps, walk,
					Math.round(walk / WALK_METRES_PER_SECOND));
		}
		int walkIn = metres(from, first.b());
		int ride = metres(first.b(), last.b());
		int walkOut = metres(last.b(), to);
		steps.add(walkStep(walkIn, start, first));
		List<p> buses = new ArrayList<p>();
		buses.add(new p(ride));
		steps.add(new com.a.a.a.k.c(buses, null));
		steps.add(walkStep(walkOut, last, end));
		int walk = walkIn + walkOut;
		long seconds = Math.round(walk / WALK_METRES_PER_SECOND
				+ ride / BUS_METRES_PER_SECOND);
		return new com.a.a.a.k.a(walk, steps, walk + ride, seconds);
	}

	private static com.a.a.a.k.c walkStep(int metres, e from, e to) {
		return new com.a.a.a.k.c(new ArrayList<p>(), new r(metres, from, to));
	}

	private static e nearest(com.a.a.a.d.b point) {
		e best = null;
		double bestMetres = Double.MAX_VALUE;
		for (e station : e.TABLE) {
			double m = haversine(point, station.b());
			if (m < bestMetres) {
				bestMetres = m;
				best = station;
			}
		}
		return best;
	}

	private static int metres(com.a.a.a.d.b from, com.a.a.a.d.b to) {
		return (int) Math.round(haversine(from, to));
	}

	/** Great-circle metres; b() is the longitude and a() the latitude. */
	private static double haversine(com.a.a.a.d.b from, com.a.a.a.d.b to) {
		double lat1 = Math.toRadians(from.a());
		double lat2 = Math.toRadians(to.a());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(to.b() - from.b());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2)
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}
