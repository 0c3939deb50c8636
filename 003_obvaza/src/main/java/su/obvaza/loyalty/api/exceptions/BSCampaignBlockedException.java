package su.obvaza.loyalty.api.exceptions;

/**
 * Акцию нельзя удалить: в ней есть действующие вложенные акции.
 */
public class BSCampaignBlockedException extends Exception {
}
