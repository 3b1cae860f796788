/*
 * Serializable holder for two strings that start out empty, a boolean and an int, with toString
 * rendering the current values as a JSON object through Gson.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class LoginInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Java deserialization does not run these initializers, so a stream lacking a field leaves it
	 * null, not empty.
	 */
	private String u = "";
	private String p = "";
	private boolean s;
	private int is_yyb;

	public int getIs_yyb() {
		return is_yyb;
	}

	public String getP() {
		return p;
	}

	public String getU() {
		return u;
	}

	public boolean isS() {
		return s;
	}

	public void setIs_yyb(int is_yyb) {
		this.is_yyb = is_yyb;
	}

	public void setP(String p) {
		this.p = p;
	}

	public void setS(boolean s) {
		this.s = s;
	}

	public void setU(String u) {
		this.u = u;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
