package su.obvaza.loyalty.util.service;

/**
 * Reads the program's settings (the settings store) and tells listeners about changed values
 */
public interface PropertyService {

    String getProperty(String name);

    /**
     * @return true when campaign codes are long numbers, false when they are int numbers
     */
    boolean isCampaignCodeTypeLong();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    @FunctionalInterface
    interface PropertyChangeListener {
        void propertyChange(PropertyChangeEvent event);
    }

    class PropertyChangeEvent {
        private final String propertyName;
        private final String newValue;

        public PropertyChangeEvent(String propertyName, String newValue) {
            this.propertyName = propertyName;
            this.newValue = newValue;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public String getNewValue() {
            return newValue;
        }
    }
}
