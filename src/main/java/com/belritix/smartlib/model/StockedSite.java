/*
 * Holds a site's connection, login, picture and display settings and carries them between Android
 * components as a flat array of 19 strings. writeToParcel and the Parcel constructor share one
 * slot order: siteID becomes digits, the four booleans become "true" or "false", and the remaining
 * strings pass as they are. getExternalPort substitutes a default port when none is stored, and
 * getDemoPictureResource ties the class to an app drawable.
 */
package com.belritix.smartlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belritix.smartlib.R;

public class StockedSite implements Parcelable {

    private long siteID;
    private String siteKey;
    private String label;
    private String customLabel;
    private boolean haveImage;
    private String externalAccess;
    private String internalAccess;
    private String user;
    private String userKey;
    private String password;
    private String pictureKey;
    private String pictureUrl;
    private String userPictureKey;
    private String userPictureUrl;
    private String uuid;
    /**
     * Starts true, so the empty constructor yields an enabled site; the other constructors and the
     * parcel overwrite it.
     */
    private boolean easyLifeEnabled = true;
    private String externalPort;
    private boolean favorite;
    private boolean autoConnect;

    public StockedSite() {}

    /**
     * The arguments follow the parcel slot order used by writeToParcel rather than the field
     * declaration order, so positional callers must match this signature.
     */
    public StockedSite(long siteID, String siteKey, String label, String user, String userKey,
                       String userPictureKey, String userPictureUrl, String pictureKey, String pictureUrl,
                       String internalAccess, String externalAccess, String externalPort,
                       String password, boolean favorite, String customLabel,
                       boolean haveImage, String uuid, boolean easyLifeEnabled, boolean autoConnect) {
      	super();
    	  this.siteID = siteID;
        this.siteKey = siteKey;
        this.label = label;
        this.user = user;
        this.userKey = userKey;
        this.userPictureKey = userPictureKey;
        this.userPictureUrl = userPictureUrl;
        this.pictureKey = pictureKey;
        this.pictureUrl = pictureUrl;
        this.internalAccess = internalAccess;
        this.externalAccess = externalAccess;
        this.externalPort = externalPort;
        this.favorite = favorite;
        this.password = password;
        this.customLabel = customLabel;
        this.haveImage = haveImage;
        this.uuid = uuid;
        this.easyLifeEnabled = easyLifeEnabled;
        this.autoConnect = autoConnect;
    }

    public StockedSite(Parcel parcel) {
        // Nineteen must equal the count writeToParcel writes; readStringArray throws on any other
        // count, and that call sits outside the try block.
        String[] data = new String[19];

        parcel.readStringArray(data);

        // Only the siteID parse in slot 0 can throw here, since every other slot is either copied
        // or read with Boolean.parseBoolean, which does not throw. If it throws, all later fields
        // keep their initial values, which means easyLifeEnabled stays true.
        try {
	          // writeToParcel always fills slot 0 with digits, so parcels written by this class
	          // take the parse branch.
	          this.siteID = data[0] != null ? Long.parseLong(data[0]) : null;
            this.siteKey = data[1];
            this.label = data[2];
            this.user = data[3];
            this.userKey = data[4];
            this.userPictureKey = data[5];
            this.userPictureUrl = data[6];
            this.pictureKey = data[7];
            this.pictureUrl = data[8];
            this.internalAccess = data[9];
            this.externalAccess = data[10];
            this.externalPort = data[11];
            this.password = data[12];
            // Boolean.parseBoolean yields true only for "true" in any letter case; null or any
            // other text gives false. A missing flag slot therefore reads as false, including
            // easyLifeEnabled despite its true default.
            this.favorite = Boolean.parseBoolean(data[13]);
            this.customLabel = data[14];
            this.haveImage = Boolean.parseBoolean(data[15]);
            this.uuid = data[16];
            this.easyLifeEnabled = Boolean.parseBoolean(data[17]);
            this.autoConnect = Boolean.parseBoolean(data[18]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same arguments as the full constructor minus siteID, which stays 0.
     */
    public StockedSite(String siteKey, String label, String user, String userKey, String userPictureKey,
                       String userPictureUrl, String pictureKey, String pictureUrl, String internalAccess,
                       String externalAccess, String externalPort, String password, boolean favorite,
                       String customLabel, boolean haveImage, String uuid, boolean easyLifeEnabled, boolean autoConnect) {
        super();
        this.siteKey = siteKey;
        this.label = label;
        this.user = user;
        this.userKey = userKey;
        this.userPictureKey = userPictureKey;
	      this.userPictureUrl = userPictureUrl;
        this.pictureKey = pictureKey;
	      this.pictureUrl = pictureUrl;
        this.internalAccess = internalAccess;
        this.externalAccess = externalAccess;
        this.externalPort = externalPort;
        this.favorite = favorite;
        this.password = password;
        this.customLabel = customLabel;
        this.haveImage = haveImage;
        this.uuid = uuid;
        this.easyLifeEnabled = easyLifeEnabled;
        this.autoConnect = autoConnect;
    }

    public String getPassword() {
		    return password;
	  }

    public void setPassword(String password) {
		    this.password = password;
	  }

    public String getUserPictureKey() {
		    return userPictureKey;
	  }

    public void setUserPictureKey(String userPictureKey) {
		    this.userPictureKey = userPictureKey;
	  }

    public String getUserPictureUrl() {
        return userPictureUrl;
    }

    public void setUserPictureUrl(String userPictureUrl) {
        this.userPictureUrl = userPictureUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public long getSiteID() {
		    return siteID;
	  }

    public void setSiteID(long siteID) {
		    this.siteID = siteID;
	  }

    public boolean isFavorite() {
		    return favorite;
	  }

    public void setFavorite(boolean favorite) {
		    this.favorite = favorite;
	  }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public String getSiteKey() {
		    return siteKey;
	  }

    public void setSiteKey(String siteKey) {
		    this.siteKey = siteKey;
	  }

    public String getLabel() {
		    return label;
	  }

    public void setLabel(String label) {
		    this.label = label;
	  }

    public String getCustomLabel() {
		    return customLabel;
	  }

    public void setCustomLabel(String customlabel) {
		    this.customLabel = customlabel;
	  }

    public boolean getHaveImage() {
        return haveImage;
    }

    public void setHaveImage(boolean haveImage) {
        this.haveImage = haveImage;
    }

    public String getInternalAccess() {
		    return internalAccess;
	  }

    public void setInternalAccess(String internalAccess) {
		    this.internalAccess = internalAccess;
	  }

    public String getUuid() {
		    return uuid;
	  }

    public void setUuid(String uuid) {
		    this.uuid = uuid;
	  }

    public boolean getEasyLifeEnabled() {
        return easyLifeEnabled;
    }

    public void setEasyLifeEnabled(boolean easyLifeEnabled) {
        this.easyLifeEnabled = easyLifeEnabled;
    }

    public String getExternalAccess() {
		    return externalAccess;
	  }

    public void setExternalAccess(String externalAccess) {
		    this.externalAccess = externalAccess;
	  }

    /**
     * Returns "8443" when no port is stored or the stored port is empty, so callers always get a
     * port string; setExternalPort("") therefore reads back as "8443". writeToParcel uses the
     * field, not this getter, so a null port stays null across a parcel.
     */
    public String getExternalPort() {
        if (externalPort == null || externalPort.isEmpty()) {
           return "8443";
        }
		    return externalPort;
	  }

    public void setExternalPort(String externalPort) {
		    this.externalPort = externalPort;
	  }

    public String getUser_key() {
		    return userKey;
	  }

    public void setUser_key(String userkey) {
		    this.userKey = userkey;
	  }

    public String getUser() {
		    return user;
	  }

    public void setUser(String user) {
		    this.user = user;
	  }

    public String getPictureKey() {
		    return pictureKey;
	  }

    public void setPicture_key(String pictureKey) {
        this.pictureKey = pictureKey;
    }

    /**
     * The slot order here is the contract with the Parcel constructor and matches the argument
     * order of the full constructor. Adding a field means a new slot here, a matching read there
     * and a larger array size in that constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeStringArray(new String[]{
        	      Long.toString(this.siteID),
                this.siteKey,
                this.label,
                this.user,
                this.userKey,
                this.userPictureKey,
                this.userPictureUrl,
                this.pictureKey,
                this.pictureUrl,
                this.internalAccess,
                this.externalAccess,
            	  this.externalPort,
                this.password,
                Boolean.toString(this.favorite),
                this.customLabel,
                Boolean.toString(this.haveImage),
                this.uuid,
                Boolean.toString(this.easyLifeEnabled),
                Boolean.toString(this.autoConnect)
        });
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Static creator that Android uses to rebuild sites, and typed arrays of them, from a Parcel;
     * createFromParcel goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<StockedSite> CREATOR = new Parcelable.Creator<StockedSite>() {
        public StockedSite createFromParcel(Parcel in) {
            return new StockedSite(in);
        }

        public StockedSite[] newArray(int size) {
            return new StockedSite[size];
        }
    };

    /**
     * Returns the same drawable resource id for every site, whatever its picture fields hold.
     */
    public int getDemoPictureResource() {
        return R.drawable.demo_site;
    }
}
