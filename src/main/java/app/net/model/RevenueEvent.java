package app.net.model;

/**
 * Revenue of a gratified ad, reported for the network id by GratificationTask.
 */
public class RevenueEvent {

    private String id = "";
    /**
     * Filled into [VALUE] through String.valueOf, so 0.5 reads "0.5". It stays 0.0 when never set.
     */
    private double value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
