package com.tellalin.sdk.adnetworks;

/**
 * Ad formats; the names match the "formats" a network lists in the network list.
 */
public enum AdFormat {
    /**
     * The names must stay equal to the format strings in the network list.
     */
    VIDEO,
    INTERSTITIAL,
    BANNER,
    IGA
}
