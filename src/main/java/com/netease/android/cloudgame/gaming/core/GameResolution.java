/*
 * Computes the game resolution from the screen size. It takes x from minPointValue and y from
 * maxPointValue, subtracts the cutout height from y, and logs the point before and after. For
 * example, values 1080 and 2340 with a cutout height of 80 give (1080, 2260).
 */
package com.netease.android.cloudgame.gaming.core;

import android.app.Activity;
import android.graphics.Point;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ScreenUtils;

import cutout.CutoutManager;

import logging.Logger;

public final class GameResolution {

	public static Point getGameResolution(Activity activity) {
		Point screenResolution = ScreenUtils.getScreenSize(activity);
		Point resolution = new Point(ExtFunctionsKt.minPointValue(screenResolution), ExtFunctionsKt.maxPointValue(screenResolution));
		Logger.log("GameResolution", "screen resolution " + resolution);
		int height = resolution.y - CutoutManager.getCutoutHeight(activity);
		resolution.y = height;
		Logger.log("GameResolution", "game resolution " + resolution);
		return resolution;
	}
}
