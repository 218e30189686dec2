package com.tellalin.sdk.models;

/**
 * Details about the app's user, handed to the SDK with TellalinAds.setUserDetails.
 */
public class TellalinUserDetails {
}
