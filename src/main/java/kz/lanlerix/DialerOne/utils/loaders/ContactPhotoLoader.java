/*
 * Fills image views with contact thumbnails. loadPhoto puts up the default image at once and
 * queues the id through ViewLoader. load reads the photo blob from the data row whose _id is the
 * photo id and decodes it on the worker thread. show swaps the image in only when a bitmap was
 * decoded.
 */
package kz.lanlerix.DialerOne.utils.loaders;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.widget.ImageView;

import kz.lanlerix.DialerOne.utils.ContactsUtils;

/**
 * Loads contact thumbnails by photo id into image views, off the UI thread.
 */
public class ContactPhotoLoader extends ViewLoader<ImageView, Bitmap> {

	private final int mDefaultResId;

	public ContactPhotoLoader(Context context, int defaultResId) {
		super(context);
		mDefaultResId = defaultResId;
	}

	/** Shows the default picture at once, and the photo when one loads (photo id 0 has none). */
	public void loadPhoto(ImageView view, long photoId) {
		view.setImageResource(mDefaultResId);
		request(view, photoId);
	}

	@Override
	Bitmap load(long photoId) {
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(Data.CONTENT_URI, new String[] { Photo.PHOTO }, Data._ID + "=?",
					new String[] { String.valueOf(photoId) }, null);
			byte[] photo = c != null && c.moveToFirst() ? c.getBlob(0) : null;
			// decodeByteArray returns null for bytes it cannot decode, and that is handled like a
			// missing photo.
			return photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length);
		} finally {
			ContactsUtils.close(c);
		}
	}

	@Override
	void show(ImageView view, Bitmap photo) {
		// A null result leaves the default image that loadPhoto already set.
		if (photo != null) {
			view.setImageBitmap(photo);
		}
	}
}
