package app.sdk.core.tracking;

/**
 * How often an event happened for a network, one row of the network-event report.
 */
public class TrackingEvent {

    /**
     * Immutable. count is how often event happened for networkId, given once per report row.
     */
    private final String networkId;
    private final String event;
    private final int count;

    public TrackingEvent(String networkId, String event, int count) {
        this.networkId = networkId;
        this.event = event;
        this.count = count;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getEvent() {
        return event;
    }

    public int getCount() {
        return count;
    }
}
