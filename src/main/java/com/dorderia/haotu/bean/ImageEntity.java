/*
 * Gson-mapped image record. The ids, category, three image source strings, caption and size come
 * from the server JSON. The timestamp and favorite flag are local fields with no @Expose. It is
 * Serializable so entries can go through Java serialization, and compareTo sorts entries newest
 * timestamp first.
 */
package com.dorderia.haotu.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageEntity implements Comparable<ImageEntity>, Serializable{
	private static final long serialVersionUID = 1L;
	
	public ImageEntity() {
		
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public boolean isFavorite() {
		return isFavorite;
	}
	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getCatId() {
		return catId;
	}
	public void setCatId(int catId) {
		this.catId = catId;
	}
	public long getIdInCat() {
		return idInCat;
	}
	public void setIdInCat(long idInCat) {
		this.idInCat = idInCat;
	}
	public String getSrcLarge() {
		return srcLarge;
	}
	public void setSrcLarge(String srcLarge) {
		this.srcLarge = srcLarge;
	}
	public String getSrcMediam() {
		return srcMediam;
	}
	public void setSrcMediam(String srcMediam) {
		this.srcMediam = srcMediam;
	}
	public String getSrcSmall() {
		return srcSmall;
	}
	public void setSrcSmall(String srcSmall) {
		this.srcSmall = srcSmall;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	private long timestamp;
	private boolean isFavorite;
	@Expose private long id;
	@Expose @SerializedName("CatId") private int catId;
	@Expose @SerializedName("IdInCat") private long idInCat;
	/**
	 * The source strings and caption default to empty strings, which remain when a key is missing
	 * because Gson builds the object through the no-argument constructor.
	 */
	@Expose @SerializedName("Src_L") private String srcLarge = "";
	@Expose @SerializedName("Src_M") private String srcMediam = "";
	@Expose @SerializedName("Src_S") private String srcSmall = "";
	@Expose @SerializedName("Caption") private String caption = "";
	/**
	 * Taken as given from L_W and L_H, and 0 when the key is absent.
	 */
	@Expose @SerializedName("L_W") private int width;
	@Expose @SerializedName("L_H") private int height;
	
	@Override
	public String toString() {
		// Lists every field except isFavorite, for logging.
		return "#ImageEntity# id-->"+id
				+", catId-->"+catId
				+", idInCat-->"+idInCat
				+", srcLarge-->"+srcLarge
				+", srcMediam-->"+srcMediam
				+", srcSmall-->"+srcSmall
				+", caption-->" +  caption
				+ ", width-->" +  width
				+ ", height-->" +  height
				+ ", timestamp-->" +  timestamp;
	}
	/**
	 * Orders by descending timestamp, so newer entries sort first. Example: timestamps 200 vs 100
	 * give -1, putting 200 ahead; equal timestamps give 0.
	 */
	@Override
	public int compareTo(ImageEntity another) {
		return Long.compare(another.getTimestamp(), this.getTimestamp());
	}
}
