package sdk.core.ads.listener;

/**
 * Receives the result of a permission request a card made through its activity
 */
public interface AdEventListener {

    /**
     * Arguments are passed as the activity received them.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
