package com.lidroid.xutils.bitmap;

/** Stand-in for xUtils 2's BitmapDisplayConfig (see BitmapUtils): the settings a picture was shown with. */
public class BitmapDisplayConfig {
}
