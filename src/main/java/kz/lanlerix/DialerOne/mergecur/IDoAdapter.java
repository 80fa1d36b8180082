/*
 * Declares the calls MergeAdapter makes on each of its parts: loading state, closing cursors,
 * filtering, and starting or stopping lookups.
 */
package kz.lanlerix.DialerOne.mergecur;

/**
 * A part of a MergeAdapter: it loads its own data, can be filtered, and runs a caller-id lookup
 * thread that the merged list starts and stops.
 */
public interface IDoAdapter {

	void setLoading(boolean loading);

	/**
	 * True while the part waits for its query to come back.
	 */
	boolean isLoading();

	void closeCursor();

	/**
	 * Starts the part's query for the filter text; empty or null means no filter.
	 */
	void doFilter(String filterText);

	/**
	 * MergeAdapter forwards only the stop call; the start is left to whoever owns the part.
	 */
	void startRequestProcessing();

	void stopRequestProcessing();
}
