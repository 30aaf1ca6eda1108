/*
 * Stand-in for the ad network's banner, which is not rebuilt here: the viewers only name its type.
 */
package com.mivorio.dev542273.app638896;

public class AdBanner {
}
