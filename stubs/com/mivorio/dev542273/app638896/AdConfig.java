/*
 * Stand-in for the ad network's configuration, which is not rebuilt here: only the placement that
 * the viewers name.
 */
package com.mivorio.dev542273.app638896;

public class AdConfig {

    public enum Placement {
        CONTENT
    }
}
