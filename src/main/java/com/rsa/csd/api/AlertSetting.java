package com.rsa.csd.api;

/**
 * This class represents the global setting for generating alerts
 * for various Adaptive Authentication detection mechanisms. An instance of
 * this class will always be one of the enumerated values, that is
 * <ul>
 * <li> {@link AlertSetting#ALWAYS}
 * <li> {@link AlertSetting#NEVER}
 * </ul>
 * <br />
 * 
 */
public class AlertSetting {

    public static final String _NEVER_String = "NEVER";

    public static final String _ALWAYS_String = "ALWAYS";

    /**
     * A new String instance, so ALWAYS is matched by equals, not identity; the field is not final
     * and can be reassigned.
     */
    public static String _ALWAYS = new String(_ALWAYS_String);

    public static String _NEVER = new String(_NEVER_String);

    public final static AlertSetting ALWAYS = new AlertSetting(_ALWAYS);

    public final static AlertSetting NEVER = new AlertSetting(_NEVER);

    private final String setting;

    private AlertSetting() {
        setting = null;
    }

    private AlertSetting(String setting) {
        this.setting = setting;
    }

    public String getValue() {
        return setting;
    }

    @Override
    public String toString() {
        return setting;
    }

    /**
     * Returns the setting matching the given string.
     * @throws IllegalStateException if the string matches no setting
     */
    public static AlertSetting fromString(String value) throws IllegalStateException {

        // Comparison is case-sensitive: "never" throws.
        if (_NEVER.equals(value)) {
            return (NEVER);
        }
        if (_ALWAYS.equals(value)) {
            return (ALWAYS);
        }

        // The message says ActionCode although it reports an unknown alert setting.
        throw new IllegalStateException("Invalid ActionCode: " + value);
    }

    /**
     * Same as fromString.
     */
    public static AlertSetting fromValue(String value) throws IllegalStateException {
        return fromString(value);
    }
}
