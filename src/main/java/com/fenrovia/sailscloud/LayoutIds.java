/*
 * Fixed integer layout identifiers; the ones assigned in the static block are not compile-time
 * constants and are read when the class initializes.
 */
package com.fenrovia.sailscloud;

public final class LayoutIds
{
  public static final int building_item;
  public static final int floor_item = 2130903056;
  public static final int main = 2130903059;
  public static final int pulltorefreshselect;
  public static final int signin;
  
  static {
	  building_item = 2130903051;
	  pulltorefreshselect = 2130903061;
	  signin = 2130903065;
  }
}
