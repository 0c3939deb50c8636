/*
 * Targets a campaign result can act on, namely the check, a position or a kit. Each constant
 * carries a Russian short label returned by getLocalShortName.
 */
package su.obvaza.loyalty.api.models;

/**
 * Объект, на который действует результат акции.
 */
public enum CampaignObjectType {

    CHECK("На чек"),
    POSITION("На позицию"),
    KIT_OBJECT("На набор");

    private final String localShortName;

    CampaignObjectType(String localShortName) {
        this.localShortName = localShortName;
    }

    public String getLocalShortName() {
        return localShortName;
    }
}
