/*
 * Fixed integer string identifiers, some assigned inline and the rest in the static initializer.
 */
package com.fenrovia.sailscloud;

public final class StringIds
{
	public static final int app_name = 2131427334;
	public static final int dg_internet_need_text;
	public static final int dg_internet_need_title;
	public static final int dg_select_building;
	public static final int dg_select_floor = 2131427350;
	public static final int dg_yes;
	public static final int email = 2131427354;
	public static final int error;
	public static final int password = 2131427401;
	public static final int signin = 2131427421;
	public static final int wrongemail;
	public static final int wrongpwd;
	public static final int processing;

	static {
		// Fields set here have no initializers, so Java does not inline them as constants; other
		// classes read them at runtime, after this class initializes.
		processing = 2131427417;
		wrongpwd = 2131427444;
		wrongemail = 2131427443;
		error = 2131427356;
		dg_internet_need_text = 2131427346;
		dg_internet_need_title = 2131427347;
		dg_select_building = 2131427349;
		dg_yes = 2131427351;

	}
}
