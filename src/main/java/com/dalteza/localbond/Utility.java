/*
 * Holds static strings used across the app: backend endpoint URLs, share and store-link text, and
 * a background colour.
 */
package com.dalteza.localbond;

/**
 * The fields are public, static and not final, so any code can reassign them.
 */
public class Utility {
	public static String city_url = "http://backend.example/realestate/admin/v1/locations.php";
	/**
	 * Ends with an open query parameter, so an id must be appended to form a full request URL, as
	 * with detail_plot_url.
	 */
	public static String location_url = "http://backend.example/realestate/admin/v1/sublocations.php?lid=";
	public static String plots_url = "http://backend.example/realestate/admin/v1/posts.php";
	public static String favorite_url = "http://backend.example/realestate/admin/v1/favorite.php";
	public static String addposturl = "http://backend.example/realestate/admin/v1/insertpost.php";
	public static String detail_plot_url = "http://backend.example/realestate/admin/v1/postdetails.php?pid=";
	public static String loginurl = "http://backend.example/realestate/admin/v1/login.php";
	public static String singupurl = "http://backend.example/realestate/admin/v1/insertuser.php";
	public static String forgotpasswordurl = "http://backend.example/realestate/admin/v1/forgotpassword.php";
	public static String settingurl="http://backend.example/realestate/admin/v1/settings.php";
	public static String profileurl="http://backend.example/realestate/admin/v1/updateprofile.php";
	
	/*-----------------------------For Share and Rating------------------*/
	public static String Packagename="in.wptrafficanalyzer.locationnearbyplacesphotos";
	public static String Share_subject="LocalBond";
	/**
	 * Applink and Share_text are built from Packagename once, at class initialization. Reassigning
	 * Packagename later does not change them.
	 */
	public static String Applink="http://play.google.com/store/apps/details?id="+Packagename;
	public static String Share_text="Download Link from Play Store \n https://play.google.com/store/apps/details?id="+Packagename;
	
	/*-------For Background Color-------*/
	public static String Bgcolor="#514E4E";
}
