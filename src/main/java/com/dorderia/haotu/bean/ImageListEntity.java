/*
 * Gson-mapped wrapper for an image list response: the JSON array photo_list becomes a list of
 * ImageEntity, and the wrapper is Serializable like its entries.
 */
package com.dorderia.haotu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表
 */
public class ImageListEntity implements Serializable {
	public ImageListEntity() {
		
	}
	private static final long serialVersionUID = 1L;
	public List<ImageEntity> getImageList() {
		return imageList;
	}
	public void setImageList(List<ImageEntity> imageList) {
		this.imageList = imageList;
	}
	
	@Expose @SerializedName("photo_list") List<ImageEntity> imageList = new ArrayList<ImageEntity>();
	
	@Override 
	public String toString() {
		 String ret = "imageList.size()-->" + imageList.size() +
		 ", imageEntity[0]: ";
		 // With an empty list the text ends right after "imageEntity[0]: "; otherwise only the
		 // first entry is shown.
		 if(imageList.size() > 0) {
			 ret += imageList.get(0).toString();
		 }
		 return ret;
	}
}
