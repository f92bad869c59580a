/*
 * Site is a plain Serializable bean that holds a site's key, label, picture key and picture URL,
 * with a getter and setter for each and no other logic.
 */
package com.belritix.smartlib.model;

import java.io.Serializable;

public class Site implements Serializable {

    /**
     * Serialized Site objects only load into a class that declares this same value.
     */
    private static final long serialVersionUID = -8597439575590692186L;

    public static final int DEMO = 0;

    private String site_key;
    private String label;
    private String picture_key;
    private String picture_url;

    public String getSite_key() {
	return site_key;
    }

    public void setSite_key(String site_key) {
	this.site_key = site_key;
    }

    public String getLabel() {
	return label;
    }

    public void setLabel(String label) {
	this.label = label;
    }

    public String getPicture_key() {
	return picture_key;
    }

    public void setPicture_key(String picture_key) {
	this.picture_key = picture_key;
    }

    public String getPicture_url() {
	return picture_url;
    }

    public void setPicture_url(String picture_url) {
	this.picture_url = picture_url;
    }

}
