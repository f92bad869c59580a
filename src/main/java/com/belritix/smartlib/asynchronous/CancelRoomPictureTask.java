package com.belritix.smartlib.asynchronous;

import android.os.AsyncTask;
import android.util.Log;

import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.Room;

import data.mobile.request.CancelMobilePictureRequest;

import java.util.List;

/**
*	An asynchronous task used to cancel picture associated to a room.
*/ 

public class CancelRoomPictureTask extends AsyncTask<Void, Void, Boolean>
{
	private OnRoomPictureCanceledListener roomPictureListener;
	private String room_key;
	private String picture_key;
	
	/**
	 * The listener interface for receiving onRoomPictureCanceledListener events.
	 * The class that is interested in processing a onRoomPictureCanceledListener
	 * event implements this interface, and the object created
	 * with that class is registered with a component using the
	 * component's <code>setRoomPictureListener<code> method. When
	 * the onRoomPictureCanceledListener event occurs, that object's appropriate
	 * method is invoked.
	 *
	 */
	public interface OnRoomPictureCanceledListener
	{
		public void onRoomPictureCanceledListener(Boolean status, String picture_key);
	}
	
	/**
	 * Sets the room picture listener.
	 *
	 * @param roomPictureListener the new room picture listener
	 */
	public void setRoomPictureListener(OnRoomPictureCanceledListener roomPictureListener)
	{
		this.roomPictureListener = roomPictureListener;
	}
	
	/**
	 * Instantiates a new cancel room picture task.
	 *
	 * @param room_key the room_key
	 */
	public CancelRoomPictureTask(String room_key)
	{
		this.room_key = room_key;
	}
	
	/**
	 * Cancellation is checked before and after the request. A cancelled task returns false, and
	 * AsyncTask then calls onCancelled instead of onPostExecute, so the listener is not told.
	 */
	@Override
	protected Boolean doInBackground(Void... voids) 
	{
		if (isCancelled()) 
		{
			return false;
		}
		
		Log.d("LD_TAG","SMART | PICTURE UPLOAD Cancel picture request");

		CancelMobilePictureRequest request = new CancelMobilePictureRequest(room_key);
		request.execute();

		
		if (isCancelled()) 
		{
			return false;
		}

		// Whatever the request returns, null included, is stored in the matching room and passed
		// to the listener.
		picture_key = request.getResults();
		
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean status) 
	{
		Log.d("LD_TAG","SMART | PICTURE UPLOAD result="+status);
		// Only the first room with a matching key is updated. With a null room_key or a false
		// status the rooms are left unchanged, but the listener is still called.
		if(room_key != null && status)
		{
			List<Room> rooms = ResourcesSingleton.getInstance().getLoginResult().getRooms();
			
			if(rooms != null)
			{
				for(Room room : rooms)
				{
					if(room_key.equals(room.getRoom_key()))
					{
						Log.d("LD_TAG","SMART | PICTURE room picture_key updated");
						room.setPicture_key(picture_key);
						break;
					}
				}
			}
		}
		
		if(roomPictureListener != null)
		{
			roomPictureListener.onRoomPictureCanceledListener(status, picture_key);
		}
	}

}
