/*
 * Holds what is known about an NFC tag once its existence has been checked: the tag id, a site id
 * and key, access addresses and port, user and scenario keys, credentials, labels and picture
 * references. serialize writes all seventeen fields into a JSONArray in a fixed order. The
 * JSONArray constructor reads them back by the same indexes, so the two must change together. The
 * class is also Serializable for plain Java serialization.
 */
package com.belritix.smartlib.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class NFCCheckExistenceResult implements Serializable {

    private static final long serialVersionUID = 5112478919581425196L;
    
    /**
     * Boxed so the field-wise constructor can take null. The JSON constructor reads index 1 with
     * getLong, which throws JSONException on a null or non-numeric value, so a null siteId does
     * not survive a round trip through serialize.
     */
    private Long siteId;

    private String idTag;
    private String siteKey;
    private String internalAccess;
    private String externalAccess;
    private String externalPort;
    private String userKey;
    private String scenarioKey;
    private String password;
    private String label;
    private String user;
    private String userPictureKey;
    private String userPictureUrl;
    private String pictureKey;
    private String pictureUrl;
    private String scenarioLabel;
    private String local;

    public NFCCheckExistenceResult(String idTag, Long siteId, String siteKey, String internalAccess,
            String externalAccess, String externalPort, String userKey, String scenarioKey, String password,
            String label, String user, String userPictureKey, String userPictureUrl, String pictureKey,
            String pictureUrl, String scenarioLabel, String local) {
        super();
        this.idTag = idTag;
        this.siteId = siteId;
        this.siteKey = siteKey;
        this.internalAccess = internalAccess;
        this.externalAccess = externalAccess;
        this.externalPort = externalPort;
        this.userKey = userKey;
        this.scenarioKey = scenarioKey;
        this.password = password;
        this.label = label;
        this.user = user;
        this.userPictureKey = userPictureKey;
        this.userPictureUrl = userPictureUrl;
        this.pictureKey = pictureKey;
        this.pictureUrl = pictureUrl;
        this.scenarioLabel = scenarioLabel;
        this.local = local;
    }
    
    /**
     * Index order: 0 idTag, 1 siteId, 2 siteKey, 3 internalAccess, 4 externalAccess, 5
     * externalPort, 6 userKey, 7 scenarioKey, 8 password, 9 label, 10 user, 11 userPictureKey, 12
     * userPictureUrl, 13 pictureKey, 14 pictureUrl, 15 scenarioLabel, 16 local. Null fields are
     * appended as null entries, so every later value keeps its index.
     */
    public JSONArray serialize()
    {
        JSONArray j = new JSONArray();
        
        j.put(idTag);
        j.put(siteId);
        j.put(siteKey);
        j.put(internalAccess);
        j.put(externalAccess);
        j.put(externalPort);
        j.put(userKey);
        j.put(scenarioKey);
        j.put(password);
        j.put(label);
        j.put(user);
        j.put(userPictureKey);
        j.put(userPictureUrl);
        j.put(pictureKey);
        j.put(pictureUrl);
        j.put(scenarioLabel);
        j.put(local);
        
        return j;
    }

    /**
     * Rebuilds an object from an array laid out as serialize writes it. opt returns null for an
     * index past the end, so a shorter array leaves the trailing fields null instead of failing.
     */
    public NFCCheckExistenceResult(JSONArray j) throws JSONException {
        // idTag (0) and siteKey (2) are cast without a guard. A
        // non-string value at one of these indexes throws ClassCastException out of the
        // constructor.
        this.idTag = (String) j.opt(0);
        // Only siteId is mandatory: getLong throws JSONException when index 1 is missing or cannot
        // be read as a number, and that exception leaves the constructor.
        this.siteId = j.getLong(1);
        this.siteKey =  (String) j.opt(2);

        // From index 3 on, each cast is guarded on its own, so one bad value becomes null without
        // affecting the others. This also covers JSONObject.NULL, which org.json uses for a JSON
        // null parsed from text and which is not a String. For example, text holding null at index
        // 4 yields externalAccess null while index 5 is still read.
        try {
            this.internalAccess =  (String) j.opt(3);
        } catch (Exception e) {
            this.internalAccess =null;
        }
        try {
            this.externalAccess =  (String) j.opt(4);
        } catch (Exception e) {
            this.externalAccess =null;
        }
        try {
            this.externalPort =  (String) j.opt(5);
        } catch (Exception e) {
            this.externalPort =null;
        }
        try {
            this.userKey =  (String) j.opt(6);
        } catch (Exception e) {
            this.userKey =null;
        }
        try {
            this.scenarioKey =  (String) j.opt(7);
        } catch (Exception e) {
            this.scenarioKey =null;
        }
        try {
            this.password =  (String) j.opt(8);
        } catch (Exception e) {
            this.password =null;
        }
        try {
            this.label =  (String) j.opt(9);
        } catch (Exception e) {
            this.label =null;
        }
        try {
            this.user =  (String) j.opt(10);
        } catch (Exception e) {
            this.user =null;
        }
        try {
            this.userPictureKey =  (String) j.opt(11);
        } catch (Exception e) {
            this.userPictureKey =null;
        }
        try {
            this.userPictureUrl =  (String) j.opt(12);
        } catch (Exception e) {
            this.userPictureUrl =null;
        }
        try {
            this.pictureKey =  (String) j.opt(13);
        } catch (Exception e) {
            this.pictureKey =null;
        }
        try {
            this.pictureUrl =  (String) j.opt(14);
        } catch (Exception e) {
            this.pictureUrl =null;
        }
        try {
            this.scenarioLabel =  (String) j.opt(15);
        } catch (Exception e) {
            this.scenarioLabel =null;
        }
        try {
            this.local =  (String) j.opt(16);
        } catch (Exception e) {
            this.local =null;
        }
    }

    /**
     * Returns the boxed value, which can be null when the field-wise constructor or setSiteId
     * received null.
     */
    public Long getSiteId() {
        return siteId;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public String getIdTag() {
        return idTag;
    }

    public void setIdTag(String idTag) {
        this.idTag = idTag;
    }

    public String getSiteKey() {
        return siteKey;
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }

    public String getInternalAccess() {
        return internalAccess;
    }

    public void setInternalAccess(String internalAccess) {
        this.internalAccess = internalAccess;
    }

    public String getExternalAccess() {
        return externalAccess;
    }

    public void setExternalAccess(String externalAccess) {
        this.externalAccess = externalAccess;
    }

    public String getExternalPort() {
        return externalPort;
    }

    public void setExternalPort(String externalPort) {
        this.externalPort = externalPort;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getScenarioKey() {
        return scenarioKey;
    }

    public void setScenarioKey(String scenarioKey) {
        this.scenarioKey = scenarioKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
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

    public String getPictureKey() {
        return pictureKey;
    }

    public void setPictureKey(String pictureKey) {
        this.pictureKey = pictureKey;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getScenarioLabel() {
        return scenarioLabel;
    }

    public void setScenarioLabel(String scenarioLabel) {
        this.scenarioLabel = scenarioLabel;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

}
