/*
 * Plain serializable holder for a user's key, nickname, picture key and picture URL, with no
 * validation or derived fields.
 */
package com.belritix.smartlib.model;

import java.io.Serializable;

/**
 * Representation d'un utilisateur
 */
public class User implements Serializable {
	/**
	 * Version of the serialized form; keep it unchanged as long as users serialized earlier must
	 * still load.
	 */
	private static final long serialVersionUID = -8754691109641485560L;

	private String user_key;
	private String nickname;
	private String picture_key;
	private String picture_url;
	
	public String getUser_key() {
		return user_key;
	}
	public void setUser_key(String user_key) {
		this.user_key = user_key;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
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
