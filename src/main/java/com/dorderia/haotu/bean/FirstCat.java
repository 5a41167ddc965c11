/*
 * Gson-mapped top-level category: an id and name read from GroupId and GroupName, plus the
 * second-level categories under CatList. Category holds a list of these, and toString prints the
 * nested list.
 */
package com.dorderia.haotu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FirstCat {
	public FirstCat() {
		
	}
	public int getCatId() {
		return catId;
	}
	public void setCatId(int catId) {
		this.catId = catId;
	}
	public String getCatName() {
		return catName;
	}
	public void setCatName(String catName) {
		this.catName = catName;
	}
	public List<SecondCat> getSecondCatList() {
		return secondCatList;
	}
	public void setSecondCatList(List<SecondCat> secondCatList) {
		this.secondCatList = secondCatList;
	}

	@Expose @SerializedName("GroupId") private int catId;
	@Expose @SerializedName("GroupName") private String catName = "";
	/**
	 * toString calls size() on this list, so keep it non-null when calling setSecondCatList; it
	 * defaults to empty and the name defaults to an empty string.
	 */
	@Expose @SerializedName("CatList") private List<SecondCat> secondCatList = new ArrayList<SecondCat>();
	
	@Override
	public String toString() {
		String  ret = "#FirstCat# catName-->" + catName + ", catId-->" +  catId ;
		// Only a non-empty list is appended, with its size followed by every element through
		// List.toString.
		if(secondCatList.size() > 0) {
			ret += ", secondCat.size()-->" + secondCatList.size() + ", secendCat[0]: " + secondCatList.toString();
		}
		return ret;
	}
}
