/*
 * Holds a user's sign-in and profile values: name and password, a token id, nickname, email,
 * provision and icon uri. Three constructors each fill a different subset of fields, and every
 * field also has its own getter and setter.
 */
package com.caltarel.diving.bean;

public class LoginUser {
	private String name;
	private String pass;
	private String tokenId;
	private String nickname;
	private String email;
	private String provision;
	private String iconuri;
	public LoginUser(){}
	/**
	 * Sets only name and pass; the token and profile fields stay null.
	 */
	public LoginUser(String name,String pass){
		this.name=name;
		this.pass=pass;
	}
	/**
	 * Here nickname comes before pass, unlike the two-argument form. tokenId is not a parameter
	 * and stays null until setTokenId is called.
	 */
	public LoginUser(String name, String nickname, String pass,String email,String provision,String iconuri) {
		this.name = name;
		this.nickname = nickname;
		this.pass = pass;
		this.email=email;
		this.provision=provision;
		this.iconuri=iconuri;
    }
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
    public String getIconuri() {
        return iconuri;
    }
    public void setIconuri(String iconuri) {
        this.iconuri = iconuri;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getProvision() {
        return provision;
    }
    public void setProvision(String provision) {
        this.provision = provision;
    }
	public String getTokenId() {
		return tokenId;
	}
	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
}
