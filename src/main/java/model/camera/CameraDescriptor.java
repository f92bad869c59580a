/*
 * Holds one IP camera's settings and lets Android pass it between components as a Parcel. Both
 * constructors fill the same fields; the one taking an id chains to the other and then sets
 * cameraId, so the other leaves it at 0. writeToParcel writes the fields in a fixed order. The
 * private Parcel constructor, reached through CREATOR, reads them back in exactly that order. Any
 * field added to the class must be added to both, in the same position, or every later field is
 * read into the wrong slot.
 */
package model.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An IP camera: label, local and remote address and port, URL path, credentials, display order,
 * the URLs that move it (down, left, right, up) and its four preset URLs. cameraId is the local
 * table's row id; cameraKey the box's key for a camera it lists.
 */
public class CameraDescriptor implements Parcelable {
	private int cameraId;
	private String label;
	private String localIpAddress;
	private String localPort;
	private String remoteIpAddress;
	private String remotePort;
	private String urlQuery;
	private String login;
	private String password;
	private String urlDown;
	private String urlLeft;
	private String urlRight;
	private String urlUp;
	private String urlPreset1;
	private String urlPreset2;
	private String urlPreset3;
	private String urlPreset4;
	private String cameraKey;
	/**
	 * An Integer rather than an int, so a camera can have no display order. That is why it goes
	 * through writeValue and readValue instead of writeInt.
	 */
	private Integer displayOrder;

	/**
	 * The last six arguments are the box's camera_key, camera_clsid and format_clsid and three
	 * more box fields; every caller passes null for them, and only cameraKey is kept.
	 */
	public CameraDescriptor(String label, String localIpAddress, String localPort, String remoteIpAddress, String remotePort, String urlQuery, String login, String password, Integer displayOrder, String urlDown, String urlLeft, String urlRight, String urlUp, String urlPreset1, String urlPreset2, String urlPreset3, String urlPreset4, String cameraKey, String cameraClsid, String formatClsid, String reserved1, String reserved2, String reserved3) {
		this.label = label;
		this.localIpAddress = localIpAddress;
		this.localPort = localPort;
		this.remoteIpAddress = remoteIpAddress;
		this.remotePort = remotePort;
		this.urlQuery = urlQuery;
		this.login = login;
		this.password = password;
		this.displayOrder = displayOrder;
		this.urlDown = urlDown;
		this.urlLeft = urlLeft;
		this.urlRight = urlRight;
		this.urlUp = urlUp;
		this.urlPreset1 = urlPreset1;
		this.urlPreset2 = urlPreset2;
		this.urlPreset3 = urlPreset3;
		this.urlPreset4 = urlPreset4;
		this.cameraKey = cameraKey;
	}

	/**
	 * The call to this(...) has to be the first statement, so cameraId can only be assigned after
	 * the shared constructor has copied everything else.
	 */
	public CameraDescriptor(int cameraId, String label, String localIpAddress, String localPort, String remoteIpAddress, String remotePort, String urlQuery, String login, String password, Integer displayOrder, String urlDown, String urlLeft, String urlRight, String urlUp, String urlPreset1, String urlPreset2, String urlPreset3, String urlPreset4, String cameraKey, String cameraClsid, String formatClsid, String reserved1, String reserved2, String reserved3) {
		this(label, localIpAddress, localPort, remoteIpAddress, remotePort, urlQuery, login, password, displayOrder, urlDown, urlLeft, urlRight, urlUp, urlPreset1, urlPreset2, urlPreset3, urlPreset4, cameraKey, cameraClsid, formatClsid, reserved1, reserved2, reserved3);
		this.cameraId = cameraId;
	}

	public int getCameraId() {
		return cameraId;
	}

	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public String getCameraKey() {
		return cameraKey;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * Takes an int, so calling this setter always leaves a non-null order. getDisplayOrder can
	 * still return null when the constructor or the parcel supplied none.
	 */
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLocalIpAddress() {
		return localIpAddress;
	}

	public void setLocalIpAddress(String localIpAddress) {
		this.localIpAddress = localIpAddress;
	}

	public String getLocalPort() {
		return localPort;
	}

	public void setLocalPort(String localPort) {
		this.localPort = localPort;
	}

	public String getRemoteIpAddress() {
		return remoteIpAddress;
	}

	public void setRemoteIpAddress(String remoteIpAddress) {
		this.remoteIpAddress = remoteIpAddress;
	}

	public String getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(String remotePort) {
		this.remotePort = remotePort;
	}

	public String getUrlQuery() {
		return urlQuery;
	}

	public void setUrlQuery(String urlQuery) {
		this.urlQuery = urlQuery;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrlDown() {
		return urlDown;
	}

	public void setUrlDown(String urlDown) {
		this.urlDown = urlDown;
	}

	public String getUrlLeft() {
		return urlLeft;
	}

	public void setUrlLeft(String urlLeft) {
		this.urlLeft = urlLeft;
	}

	public String getUrlRight() {
		return urlRight;
	}

	public void setUrlRight(String urlRight) {
		this.urlRight = urlRight;
	}

	public String getUrlUp() {
		return urlUp;
	}

	public void setUrlUp(String urlUp) {
		this.urlUp = urlUp;
	}

	public String getUrlPreset1() {
		return urlPreset1;
	}

	public void setUrlPreset1(String urlPreset1) {
		this.urlPreset1 = urlPreset1;
	}

	public String getUrlPreset2() {
		return urlPreset2;
	}

	public void setUrlPreset2(String urlPreset2) {
		this.urlPreset2 = urlPreset2;
	}

	public String getUrlPreset3() {
		return urlPreset3;
	}

	public void setUrlPreset3(String urlPreset3) {
		this.urlPreset3 = urlPreset3;
	}

	public String getUrlPreset4() {
		return urlPreset4;
	}

	public void setUrlPreset4(String urlPreset4) {
		this.urlPreset4 = urlPreset4;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries only ints, strings and a boxed Integer, and no file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// cameraId is written first, then the eighteen strings, then displayOrder. The Parcel
		// constructor below depends on this exact order.
		dest.writeInt(cameraId);
		dest.writeString(label);
		dest.writeString(localIpAddress);
		dest.writeString(localPort);
		dest.writeString(remoteIpAddress);
		dest.writeString(remotePort);
		dest.writeString(urlQuery);
		dest.writeString(login);
		dest.writeString(password);
		dest.writeString(urlDown);
		dest.writeString(urlLeft);
		dest.writeString(urlRight);
		dest.writeString(urlUp);
		dest.writeString(urlPreset1);
		dest.writeString(urlPreset2);
		dest.writeString(urlPreset3);
		dest.writeString(urlPreset4);
		dest.writeString(cameraKey);
		// writeValue stores a type tag in front of the value, so a null displayOrder comes back as
		// null rather than failing.
		dest.writeValue(displayOrder);
	}

	/**
	 * Reads the fields back in the order writeToParcel wrote them. Reordering either method alone
	 * scrambles the label, addresses, URLs and credentials.
	 */
	private CameraDescriptor(Parcel in) {
		cameraId = in.readInt();
		label = in.readString();
		localIpAddress = in.readString();
		localPort = in.readString();
		remoteIpAddress = in.readString();
		remotePort = in.readString();
		urlQuery = in.readString();
		login = in.readString();
		password = in.readString();
		urlDown = in.readString();
		urlLeft = in.readString();
		urlRight = in.readString();
		urlUp = in.readString();
		urlPreset1 = in.readString();
		urlPreset2 = in.readString();
		urlPreset3 = in.readString();
		urlPreset4 = in.readString();
		cameraKey = in.readString();
		// readValue returns an Object, hence the cast; the Integer class loader is passed so the
		// boxed value can be rebuilt.
		displayOrder = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	/**
	 * Android finds this through reflection, so it must stay a public static final field named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<CameraDescriptor> CREATOR = new Parcelable.Creator<CameraDescriptor>() {
		@Override
		public CameraDescriptor createFromParcel(Parcel in) {
			return new CameraDescriptor(in);
		}

		@Override
		public CameraDescriptor[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null.
			return new CameraDescriptor[size];
		}
	};
}
