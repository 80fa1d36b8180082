/*
 * Joins several list adapters into one. Every positional call walks the parts in order,
 * subtracting each part's count until the position falls inside one, and then forwards the call
 * with the local position. Changes in any part are passed on through a shared observer, while
 * filtering, loading state, cursor closing and stopping are sent to every part through IDoAdapter
 * casts.
 */
package kz.lanlerix.DialerOne.mergecur;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Shows the parts added with addAdapter one after another as a single list. Each part keeps its
 * own view types, so a row view is only ever recycled within the part that made it. Every part
 * must also be an IDoAdapter.
 */
public class MergeAdapter extends BaseAdapter implements Filterable {

	/**
	 * The order here is the display order; counts are read again on every call rather than cached.
	 */
	private final ArrayList<ListAdapter> mAdapters = new ArrayList<ListAdapter>();

	/**
	 * A change in any part is a change of the merged list.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetChanged();
		}
	};

	private Filter mFilter;

	/**
	 * Parts are shown in the order they are added. All of them must be added before the merged
	 * adapter is set on a list, since the list reads the view type count once.
	 */
	public void addAdapter(ListAdapter adapter) {
		// Nothing here ever unregisters the observer.
		mAdapters.add(adapter);
		adapter.registerDataSetObserver(mObserver);
	}

	/**
	 * Returns the part that shows the given merged position, or null past the end.
	 */
	public ListAdapter getAdapterByPos(int position) {
		// Example with parts of 3 and 5 rows: position 4 is not below 3, becomes 1, is below 5,
		// and the second part is returned. Position 8 walks past both parts and gives null.
		for (ListAdapter adapter : mAdapters) {
			int size = adapter.getCount();
			if (position < size) {
				return adapter;
			}
			position -= size;
		}
		return null;
	}

	/**
	 * Merged position minus the rows of the parts before the owning one.
	 */
	private int getPositionInAdapter(int position) {
		// The same walk as getAdapterByPos: with parts of 3 and 5 rows, position 4 gives 1. Past
		// the end, the leftover count is returned, not a valid index.
		for (ListAdapter adapter : mAdapters) {
			int size = adapter.getCount();
			if (position < size) {
				break;
			}
			position -= size;
		}
		return position;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (ListAdapter adapter : mAdapters) {
			total += adapter.getCount();
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		return getAdapterByPos(position).getItem(getPositionInAdapter(position));
	}

	/**
	 * -1 past the end: a list asks for the id of its remembered position after the parts emptied.
	 */
	@Override
	public long getItemId(int position) {
		ListAdapter adapter = getAdapterByPos(position);
		return adapter == null ? -1 : adapter.getItemId(getPositionInAdapter(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getAdapterByPos(position).getView(getPositionInAdapter(position), convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		for (ListAdapter adapter : mAdapters) {
			total += adapter.getViewTypeCount();
		}
		// ListView needs at least one view type, so 1 is reported when there are no parts or every
		// part reports zero types.
		return Math.max(total, 1);
	}

	/**
	 * A part's type is shifted past the types of the parts before it; IGNORE_ITEM_VIEW_TYPE
	 * (separator rows) stays as it is.
	 */
	@Override
	public int getItemViewType(int position) {
		// Example: part A has 3 rows and 2 types, part B has 1 type. Position 4 skips A, becomes
		// 1, and B's type 0 turns into 2, so the types run from 0 to 2, within the total of 3.
		int typeOffset = 0;
		for (ListAdapter adapter : mAdapters) {
			int size = adapter.getCount();
			if (position < size) {
				int type = adapter.getItemViewType(position);
				return type == IGNORE_ITEM_VIEW_TYPE ? type : typeOffset + type;
			}
			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		for (ListAdapter adapter : mAdapters) {
			if (!adapter.areAllItemsEnabled()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return getAdapterByPos(position).isEnabled(getPositionInAdapter(position));
	}

	/**
	 * True while any part is loading.
	 */
	public boolean isLoading() {
		// Each part is cast to IDoAdapter here and in the methods below; a part that is not one
		// throws ClassCastException.
		for (ListAdapter adapter : mAdapters) {
			if (((IDoAdapter) adapter).isLoading()) {
				return true;
			}
		}
		return false;
	}

	public void stopRequestProcessing() {
		for (ListAdapter adapter : mAdapters) {
			((IDoAdapter) adapter).stopRequestProcessing();
		}
	}

	/**
	 * Closes the cursor of every part.
	 */
	public void clearAllAdapters() {
		for (ListAdapter adapter : mAdapters) {
			((IDoAdapter) adapter).closeCursor();
		}
	}

	/**
	 * The list's text filter hands its text to each part's doFilter. The parts query on their own
	 * and report back through their cursors, so the filter itself returns nothing.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Runs on the filter's worker thread and does nothing; the real queries start
					// from publishResults, which Filter calls on the UI thread.
					return new FilterResults();
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// A null constraint is passed on as null, which doFilter treats as no filter.
					String text = constraint == null ? null : constraint.toString();
					for (ListAdapter adapter : mAdapters) {
						((IDoAdapter) adapter).doFilter(text);
					}
				}
			};
		}
		return mFilter;
	}
}
