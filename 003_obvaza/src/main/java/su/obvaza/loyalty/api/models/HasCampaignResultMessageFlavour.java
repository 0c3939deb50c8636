package su.obvaza.loyalty.api.models;

/**
 * Результат-сообщение (текст, показываемый кассиру, покупателю, в отчёте или на позиции).
 */
public interface HasCampaignResultMessageFlavour {
}
