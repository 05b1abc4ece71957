package com.zaltavio.real;

/**
 * Holds six visibility switches, all false until set; only four of them have getters here.
 */
public class VisibilityFlags extends com.a.a.a.k.c {
	private boolean history = false;
	private boolean favorites = false;
	private boolean nearby = false;
	private boolean lines = false;
	private boolean search = false;
	private boolean route = false;
	
	/**
	 * A null argument leaves every switch false. Otherwise history takes flags.b(), favorites
	 * flags.a() and lines flags.e(); nearby stays false, as d() is the step's walk, not a switch.
	 */
	public VisibilityFlags(com.a.a.a.k.c flags) {
		super();
		if (flags != null) {
			setHistory(flags.b());
			setFavorites(flags.a());
			setLines(flags.e());
		}
	}
	
	public void setHistory(boolean history) {
		this.history = history;
	}
	
	public void setFavorites(boolean favorites) {
		this.favorites = favorites;
	}
	
	public void setSearch(boolean search) {
		this.search = search;
	}
	
	public void setRoute(boolean route) {
		this.route = route;
	}

	public void setNearby(boolean nearby) {
		this.nearby = nearby;
	}

	public void setLines(boolean lines) {
		this.lines = lines;
	}

	public boolean isHistory() {
		return history;
	}

	public boolean isFavorites() {
		return favorites;
	}

	public boolean isNearby() {
		return nearby;
	}

	public boolean isLines() {
		return lines;
	}


	
}
