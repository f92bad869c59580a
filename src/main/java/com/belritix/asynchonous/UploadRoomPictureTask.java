package com.belritix.asynchonous;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import data.mobile.request.AddMobilePictureRequest;
import data.mobile.request.SetMobilePictureRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
*	An asynchronous task used to give a room a picture: a photo or a gallery picture (sent to the
*	box as a small and a full copy), or one of the box's own pictures.
*/

public class UploadRoomPictureTask extends AsyncTask<Void, Void, Boolean>
{
	/** Longest side of the small copy shown in the lists, and of the full copy. */
	private static final int SD_SIZE = 480;
	private static final int HD_SIZE = 1920;

	private OnRoomPictureUploadedListener roomPictureListener;
	private String room_key;
	private String visibility;
	private String password;
	private String server_picture_key;
	private File output;
	private String picture_key;

	/**
	 * The listener interface for the steps of the upload. The three progress steps are told from
	 * the background thread, the end on the main thread.
	 */
	public interface OnRoomPictureUploadedListener
	{
		public void onSDUploadStarted();
		public void onHDUploadStarted();
		public void onRoomUpdateRequested();
		public void onRoomPictureUploadedListener(Boolean success, String room_key, String picture_key);
	}

	/**
	 * Sets the room picture listener.
	 *
	 * @param roomPictureListener the new room picture listener
	 */
	public void setRoomPictureListener(OnRoomPictureUploadedListener roomPictureListener)
	{
		this.roomPictureListener = roomPictureListener;
	}

	/**
	 * Instantiates a new upload room picture task.
	 *
	 * @param room_key the room_key
	 * @param visibility MOBILE (this phone), PROJECT (this site) or ALL_PROJECTS (every site)
	 * @param password the user's password, asked for ALL_PROJECTS
	 * @param server_picture_key one of the box's pictures, or null
	 * @param output the picture file to send when server_picture_key is null
	 */
	public UploadRoomPictureTask(String room_key, String visibility, String password, String server_picture_key, File output)
	{
		this.room_key = room_key;
		this.visibility = visibility;
		this.password = password;
		this.server_picture_key = server_picture_key;
		this.output = output;
	}

	/**
	 * Cancellation is checked between the requests, as in CancelRoomPictureTask: a cancelled task
	 * returns false and the listener is not told.
	 */
	@Override
	protected Boolean doInBackground(Void... voids)
	{
		if (isCancelled())
		{
			return false;
		}

		String key = server_picture_key;
		if (key == null)
		{
			if (output == null)
			{
				return false;
			}
			Log.d("LD_TAG","SMART | PICTURE UPLOAD SD picture");
			if (roomPictureListener != null)
			{
				roomPictureListener.onSDUploadStarted();
			}
			byte[] small = jpeg(output, SD_SIZE);
			if (small == null)
			{
				return false;
			}
			AddMobilePictureRequest sd = new AddMobilePictureRequest(room_key, "MOBILE", null, small);
			sd.execute();
			key = sd.getResults();
			if (key == null || isCancelled())
			{
				return false;
			}

			Log.d("LD_TAG","SMART | PICTURE UPLOAD HD picture");
			if (roomPictureListener != null)
			{
				roomPictureListener.onHDUploadStarted();
			}
			AddMobilePictureRequest hd = new AddMobilePictureRequest(room_key, "LARGE", key, jpeg(output, HD_SIZE));
			hd.execute();
			if (hd.getResults() == null || isCancelled())
			{
				return false;
			}
		}

		Log.d("LD_TAG","SMART | PICTURE UPLOAD room update");
		if (roomPictureListener != null)
		{
			roomPictureListener.onRoomUpdateRequested();
		}
		SetMobilePictureRequest request = new SetMobilePictureRequest(room_key, key, visibility, password);
		request.execute();

		picture_key = key;
		return Boolean.TRUE.equals(request.getResults());
	}

	/** The picture as a JPEG whose longer side is at most maxSize pixels; null when the file is no picture. */
	private static byte[] jpeg(File file, int maxSize)
	{
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding at a power-of-two fraction keeps memory low; the exact size comes from scaling.
		options.inSampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize)
		{
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null)
		{
			return null;
		}
		float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f)
		{
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	@Override
	protected void onPostExecute(Boolean status)
	{
		Log.d("LD_TAG","SMART | PICTURE UPLOAD result="+status);
		if(roomPictureListener != null)
		{
			roomPictureListener.onRoomPictureUploadedListener(status, room_key, picture_key);
		}
	}

}
