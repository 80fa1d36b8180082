/*
 * A cursor loader over the device call log. It reads a fixed projection with no selection, in the
 * call log's default sort order.
 */
package kz.lanlerix.DialerOne.calls;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.content.CursorLoader;

public class CallsListLoader extends CursorLoader {
	
    /**
     * The order here fixes the public index constants below, so adding or reordering a column
     * means renumbering them.
     */
    private static final String[] COLUMNS = new String[] {
        "_id",
        "number",
        "date",
        "duration",
        "type",
        "name",
        "numbertype",
        "numberlabel"
    };
    
    private static final Uri CALLS_LIST_URI = CallLog.Calls.CONTENT_URI;

    public static final int CALLER_ID_COLUMN_INDEX = 0;
    public static final int CALLER_NUMBER_COLUMN_INDEX = 1;
    public static final int CALLER_DATE_COLUMN_INDEX = 2;
    public static final int CALLER_DURATION_COLUMN_INDEX = 3;
    public static final int CALLER_CALL_TYPE_COLUMN_INDEX = 4;
    public static final int CALLER_NAME_COLUMN_INDEX = 5;
    public static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 6;
    public static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 7;

	public CallsListLoader(Context context) {
		// Null selection and arguments mean every call-log row is loaded.
		super(context, CALLS_LIST_URI, COLUMNS, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}
}
