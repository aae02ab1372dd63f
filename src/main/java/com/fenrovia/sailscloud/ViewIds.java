/*
 * Fixed integer view identifiers for image views, layouts, text views, search controls and sign-in
 * fields; the blank finals get their values in the static block.
 */
package com.fenrovia.sailscloud;

public final class ViewIds
{
  public static final int button = 2131361864;
  public static final int imageButtonClose;
  public static final int imageSearch;
  public static final int imageView = 2131361863;
  public static final int imageView3 = 2131361940;
  public static final int imageView4 = 2131361938;
  public static final int imageViewBuildingIcon = 2131361934;
  public static final int imageViewLocating = 2131361964;
  public static final int imageViewMap = 2131361961;
  public static final int imageViewPath = 2131361963;
  public static final int imageViewPublic;
  public static final int imageViewRender = 2131361962;
  public static final int linearLayout = 2131361817;
  public static final int linearLayoutFloor = 2131361937;
  public static final int linearLayoutIVs = 2131361960;
  public static final int linearLayoutSplitter;
  public static final int relativeLayoutTiltle = 2131361973;
  /**
   * SwipeRefreshLayout starts with a capital letter, unlike the other fields, so references must
   * use that exact spelling.
   */
  public static final int SwipeRefreshLayout;
  public static final int searchCountText;
  public static final int searchEditText;
  public static final int textViewBuildingDesc;
  public static final int textViewBuildingName;
  public static final int textViewDownFloorNum;
  public static final int textViewFloorDesc = 2131361965;
  public static final int textViewFloorName = 2131361886;
  public static final int textViewUpFloorNum;
  public static final int editTextEmail;
  public static final int editTextPwd;
  
  static {
	  // Each blank final above must be assigned exactly once here, or the class does not compile;
	  // their values are fixed when the class initializes.
	  linearLayoutSplitter = 2131361972;
	  SwipeRefreshLayout = 2131361971;
	  imageSearch = 2131361974;
	  searchEditText = 2131361975;
	  imageButtonClose = 2131361976;
	  searchCountText = 2131361977;
	  imageViewPublic = 2131361935;
	  textViewBuildingName = 2131361884;
	  textViewBuildingDesc = 2131361936;
	  textViewUpFloorNum = 2131361939;
	  textViewDownFloorNum = 2131361941;
	  
	  // editTextEmail and editTextPwd take consecutive values, one apart.
	  editTextEmail = 2131361991;
	  editTextPwd = 2131361992;
  }
  

}
