/*
 * Selects which of the three cached wallpaper slots clearCachedWallpaper empties.
 */
package com.htc.lockscreen.ctrl;

enum ClearCachedWp
{
	PREVIOUS,  //position -1
	CURRENT,   //position 0
	NEXT       //position +1
}
