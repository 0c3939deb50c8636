package su.obvaza.loyalty.api;

public interface ILoyaltyGenerateIdApi {
    /**
     * @param sequenceName имя последовательности, например "SEQUENCE_CAMPAIGN"
     */
    String generateId(String sequenceName);

    String generateCampaignCode();

    String generateIdCounter();
}
