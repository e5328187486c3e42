// Stand-in for the social network's banner sizes.
package com.facebook.ads;

public class AdSize {

	public static final AdSize BANNER_320_50 = new AdSize();
}
