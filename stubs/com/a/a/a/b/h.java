// Small working stand-in for the (not served, obfuscated) map search SDK:
// station search. a() looks for the stations of the table in e whose name
// contains the keyword and hands them to the listener on the main thread.
package com.a.a.a.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class h {

	public interface a {
		void a(g result, int rcode);
	}

	private a listener;
	private f query;

	public h(Context context, f query) {
		this.query = query;
	}

	public void a(a listener) {
		this.listener = listener;
	}

	public void a(f query) {
		this.query = query;
	}

	/** Searches by name; the city is not used, the table only holds Beijing. */
	public void a() {
		final ArrayList<e> found = new ArrayList<e>();
		if (query != null && query.keyword != null) {
			for (e station : e.TABLE) {
				if (station.a().contains(query.keyword)) {
					found.add(station);
				}
			}
		}
		final a target = listener;
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.a(new g(found), 1000);
			}
		});
	}
}
