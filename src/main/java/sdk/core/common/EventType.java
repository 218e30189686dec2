package sdk.core.common;

/**
 * Mediation events counted per network by SdkUtils; value is the name sent to the server.
 */
public enum EventType {
    /**
     * The value string is what the server receives. Renaming a constant leaves it unchanged;
     * changing the value does not.
     */
    MEDIATION_NETWORK_DISPLAYED("displayed"),
    MEDIATION_NETWORK_DEFAULTED("defaulted"),
    MEDIATION_NETWORK_CACHE_SUCCESS("cached");

    public final String value;

    EventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
