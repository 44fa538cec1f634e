package preferences;

/**
 * A long setting: the key it is stored under and the value used when it is absent.
 */
public class LongPreference {
    private final String key;
    private final long defaultValue;

    public LongPreference(String key, long defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
