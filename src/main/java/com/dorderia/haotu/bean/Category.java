/*
 * Gson-mapped model of the category response: a server version string plus the top-level
 * categories read from the JSON key catList, each a FirstCat that nests its own SecondCat list.
 */
package com.dorderia.haotu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Category {
	public Category() {
		
	}
	public List<FirstCat> getFirstCatList() {
		return firstCatList;
	}
	public void setFirstCatList(List<FirstCat> firstCatList) {
		this.firstCatList = firstCatList;
	}
	public String getSerVer() {
		return serVer;
	}
	public void setSerVer(String serVer) {
		this.serVer = serVer;
	}
	@Expose
	private String serVer;
	/**
	 * Starts as an empty list so toString prints [] rather than null when the JSON has no catList.
	 */
	@Expose @SerializedName("catList") private List<FirstCat> firstCatList = new ArrayList<FirstCat>();
	
	@Override
	public String toString() {
		return "#Category#: serVer-->"+serVer + ", firstCat-->" +  firstCatList;
	}
}
