/*
 * Gson model of a second-level category with id, name and icon; the public no-argument constructor
 * runs the field initializers, so a missing name or icon stays "".
 */
package com.dorderia.haotu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One second-level category inside a FirstCat, read from JSON.
 */
public class SecondCat {
	public SecondCat() {
		
	}
	public String getCatName() {
		return catName;
	}
	public String getIcon() {
		return icon;
	}

	/**
	 * JSON keys are "CatId", "CatName" and "Icon".
	 */
	@Expose @SerializedName("CatId") private int catId;
	@Expose @SerializedName("CatName") private String catName = "";
	@Expose @SerializedName("Icon") private String icon = "";
	
	@Override
	public String toString() {
		return "#SecondCat# catName-->" + catName + ", catId-->" + catId + ", icon-->" + icon;
	}
}
