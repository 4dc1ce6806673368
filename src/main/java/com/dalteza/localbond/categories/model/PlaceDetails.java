/*
 * Holds several unrelated kinds of record in one type: a place with name, vicinity, id, distance
 * and locations; a business with a verified flag; a media item in the m-prefixed fields; and a
 * user post in the uname to create_date fields. Each constructor fills only its own group, and
 * every other field keeps its default of null, 0, 0.0 or false. The getters and setters read and
 * write single fields, except getLocation, which builds a new Location from the stored
 * coordinates.
 */
package com.dalteza.localbond.categories.model;

import android.location.Location;

public class PlaceDetails {

	private int id;
	private String name;
	private String vicinity;
	private String distance;
	private String placeId;
	private String uname;
	private String mytype;
	private String image;
	private String thumb;
	private String latitude;
	private String longitude;
	private String umessage;
	private String utype;
	private String create_date;
	/**
	 * These two coordinates are set only by the constructor taking a single Location; getLocation
	 * reads them and otherwise gets 0.0.
	 */
	private double destLat;
	private double destLng;
	private Location currentLocation;
	private Location destLocation;
	private String mtitle;
	private String mimage;
	private String murl;
	private String mdate;

	/**
	 * Stays false unless set by the status constructor or setVerified.
	 */
	private boolean isVerified;
	
	public PlaceDetails() {

	}

	/**
	 * Only the coordinates are copied, so getDestination returns null for objects built here, and
	 * a null destLocation throws a NullPointerException.
	 */
	public PlaceDetails(int id, String name, String vicinity, String placeId,
			Location destLocation) {
		this.id = id;
		this.name = name;
		this.vicinity = vicinity;
		this.placeId = placeId;
		destLng = destLocation.getLongitude();
		destLat = destLocation.getLatitude();
	}

	/**
	 * The Location references are stored as they are, but destLat and destLng are not set, so
	 * getLocation gives 0.0, 0.0 for these objects.
	 */
	public PlaceDetails(int id, String name, String vicinity, String distance,
			String placeId, Location currentLocation, Location destLocation) {
		this.id = id;
		this.name = name;
		this.vicinity = vicinity;
		this.distance = distance;
		this.placeId = placeId;
		this.currentLocation = currentLocation;
		this.destLocation = destLocation;
	}
	
	/**
	 * A status of 0 gives false and any other value true, so status 2 counts as verified.
	 */
	public PlaceDetails(int id, String name, String vicinity, int status, String placeId) {
		this.id = id;
		this.name = name;
		this.vicinity = vicinity;
		this.placeId = placeId;
		this.isVerified = status == 0 ? false : true;
	}
	
	/**
	 * Chosen when the fourth argument is a String; it fills only id and the m-prefixed fields.
	 */
	public PlaceDetails(int id, String title, String image, String url, String date) {
		this.id = id;
		this.mtitle = title;
		this.mimage = image;
		this.murl = url;
		this.mdate = date;
	}
	
	/**
	 * The id stays 0, and the date goes to create_date, not mdate.
	 */
	public PlaceDetails(String uname, String mytype, String image, String thumb,
			String latitude, String longitude, String umessage,
			String utype, String date) {
		this.uname = uname;
		this.mytype = mytype;
		this.image = image;
		this.thumb = thumb;
		this.latitude = latitude;
		this.longitude = longitude;
		this.umessage = umessage;
		this.utype = utype;
		this.create_date = date;
	}
	
	public void setuname(String name) {
		this.uname = name;
	}

	public String getuname() {
		return uname;
	}
	
	public void setmytype(String mytype) {
		this.mytype = mytype;
	}

	public String getmytype() {
		return mytype;
	}
	
	public void setimage(String img) {
		this.image = img;
	}

	public String getimage() {
		return image;
	}
	
	public void setthumb(String thumb) {
		this.thumb = thumb;
	}

	public String getthumb() {
		return thumb;
	}
	
	public void setlatitude(String lat) {
		this.latitude = lat;
	}

	public String getlatitude() {
		return latitude;
	}
	
	public void setlongitude(String lon) {
		this.longitude = lon;
	}

	public String getlongitude() {
		return longitude;
	}
	
	public void setumessage(String message) {
		this.umessage = message;
	}

	public String getumessage() {
		return umessage;
	}
	
	public void setutype(String type) {
		this.utype = type;
	}

	public String getutype() {
		return utype;
	}
	
	public void setcreate_date(String date) {
		this.create_date = date;
	}

	public String getcreate_date() {
		return create_date;
	}

	public boolean isVerified() {
		return isVerified;
	}

	public void setVerified(boolean isVerified) {
		this.isVerified = isVerified;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}

	public String getVicinity() {
		return vicinity;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistance() {
		return distance;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setCurrent(Location currenloc) {
		currentLocation = currenloc;
	}

	public Location getCurrent() {
		return currentLocation;
	}

	/**
	 * Only destLocation changes; getLocation still uses destLat and destLng.
	 */
	public void setDistination(Location distinationloc) {
		destLocation = distinationloc;
	}

	public Location getDestination() {
		return destLocation;
	}

	/**
	 * A new Location is built on each call, with the place name as its provider, so changes to it
	 * do not reach this object.
	 */
	public Location getLocation() {
		Location destination = new Location(name);
		destination.setLongitude(destLng);
		destination.setLatitude(destLat);
		return destination;
	}
	
	public void setmtitle(String mtitle) {
		this.mtitle = mtitle;
	}

	public String getmtitle() {
		return mtitle;
	}
	
	public void setmimage(String mimage) {
		this.mimage = mimage;
	}

	public String getmimage() {
		return mimage;
	}
	
	public void setmurl(String murl) {
		this.murl = murl;
	}

	public String getmurl() {
		return murl;
	}
	
	public void setmdate(String mdate) {
		this.mdate = mdate;
	}

	public String getmdate() {
		return mdate;
	}
}
