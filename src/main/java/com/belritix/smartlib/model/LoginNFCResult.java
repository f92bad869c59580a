/*
 * Carries the outcome of an NFC-based login: either an error flag alone, or a copy of a stored
 * site's connection and user details with its scenarios and the tag UID. Values are read from
 * StockedSite once, in the constructor, and exposed through getters. Only the UID can change
 * afterwards.
 */
package com.belritix.smartlib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginNFCResult implements Serializable
{

    private static final long serialVersionUID = -3349445403930136157L;

    private String Uid;

    /**
     * Defaults to false, so the site-based constructor always produces a success result.
     */
    private boolean loginError = false;

    private ArrayList<Scenario> scenarios;

    private long siteId;

    private String site_key;

    private String label;

    private String internalAccess;

    private String externalAccess;

    private String externalPort;

    private String user_key;

    private String user;

    private String user_picture_key;

    private String user_picture_url;

    private String picture_key;

    private String picture_url;

    private String password;

    /**
     * Snapshots the site's values at construction time, so later changes to stockedSite do not
     * show here. stockedSite must be non-null.
     */
    public LoginNFCResult(StockedSite stockedSite, ArrayList<Scenario> scenarios, String UID)
    {
    	this.siteId = stockedSite.getSiteID();
    	this.site_key = stockedSite.getSiteKey();
    	this.label = stockedSite.getLabel();
    	this.internalAccess = stockedSite.getInternalAccess();
    	this.externalAccess = stockedSite.getExternalAccess();
    	this.externalPort = stockedSite.getExternalPort();
    	this.user_key = stockedSite.getUser_key();
    	this.user = stockedSite.getUser();
    	// The user picture fields and the site picture fields are both filled from getPictureKey
    	// and getPictureUrl, so each pair holds the same values.
    	this.user_picture_key = stockedSite.getPictureKey();
    	this.user_picture_url = stockedSite.getPictureUrl();
    	this.picture_key = stockedSite.getPictureKey();
    	this.picture_url = stockedSite.getPictureUrl();
    	this.password = stockedSite.getPassword();
        // The scenarios list is kept by reference. Serializing this object also serializes that
        // list, so its elements must be Serializable.
        this.scenarios = scenarios;
        this.Uid = UID;
    }

    /**
     * Only the flag is set here; every other field stays null or 0. Callers should check
     * getLoginError before reading any site data.
     */
    public LoginNFCResult(boolean loginError)
    {
        this.loginError = loginError;
    }

    public boolean getLoginError()
    {
        return loginError;
    }

    public ArrayList<Scenario> getScenarios()
    {
        return this.scenarios;
    }

	public long getSiteId() {
		return siteId;
	}

	public String getSite_key() {
		return site_key;
	}

	public String getLabel() {
		return label;
	}

	public String getInternalAccess() {
		return internalAccess;
	}

	public String getExternalAccess() {
		return externalAccess;
	}

	public String getExternalPort() {
		return externalPort;
	}

	public String getUser_key() {
		return user_key;
	}

	public String getUser() {
		return user;
	}

	public String getUser_picture_key() {
		return user_picture_key;
	}

	public String getUser_picture_url() {
		return user_picture_url;
	}

	public String getPicture_key() {
		return picture_key;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public String getPassword() {
		return password;
	}
	
	public String getUid()
	{
		return Uid;
	}
	
	public void setUid(String uid)
	{
		this.Uid=uid;
	}
}
