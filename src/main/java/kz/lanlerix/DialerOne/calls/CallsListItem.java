/*
 * Holds the values read from one call-log row: number, date, call type, cached name, number type
 * and label, and duration. The adapter builds one on each getItem call and reads it back while
 * binding a row.
 */
package kz.lanlerix.DialerOne.calls;

public class CallsListItem {
    private final String mNumber;
    private final long mDate;
    private final int mType;
    private final String mName;
    private final int mNumberType;
    private final String mNumberLabel;
    private final long mDuration;

    /**
     * The argument order differs from the field order: duration comes last, after the label.
     */
    public CallsListItem(String number, long date, int type, String name, int numberType, String numberLabel, long duration) {
    	mNumber = number;
		mDate = date;
		mType = type;
		mName = name;
		mNumberType = numberType;
		mNumberLabel = numberLabel;
		mDuration = duration;
    }

    public String getNumber() { return mNumber; }
    public long getDate() { return mDate; }
    public int getType() { return mType; }
    public String getName() { return mName; }
    public int getNumberType() { return mNumberType; }
    public String getNumberLabel() { return mNumberLabel; }
    public long getDuration() { return mDuration; }
}
