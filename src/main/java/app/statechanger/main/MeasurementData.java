package app.statechanger.main;

/**
 * Mutable record for one measurement: name, label, unit, channel, sample count, a raw byte payload
 * and a separator.
 */
public class MeasurementData {
    /**
     * Defaults to the moment the object is created, until setTimestamp replaces it.
     */
    private long timestamp=System.currentTimeMillis();
    private String name="";
    private String label="";
    private String unit="";
    /**
     * Defaults to "#".
     */
    private String separator="#";
    /**
     * The setter stores the caller's array reference and the getter returns that same reference,
     * so changes to the array show through both.
     */
    private byte[] payload=null;

    /**
     * status, enabled and saved have getters but no setters in this class, so they keep these
     * defaults of 0 and false.
     */
    private int status=0;
    private boolean enabled=false;
    private boolean ready=false;
    private boolean saved=false;
    private boolean locked=false;

    private int channel=0;
    private int sampleCount=0;

    public int getSampleCount() {
        return sampleCount;
    }

    public String getLabel() {
        return label;
    }

    public int getChannel() {
        return channel;
    }

    public String getSeparator() {
        return separator;
    }

    public String getName() {
        return name;
    }

    public byte[] getPayload() {
        return payload;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUnit() {
        return unit;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
