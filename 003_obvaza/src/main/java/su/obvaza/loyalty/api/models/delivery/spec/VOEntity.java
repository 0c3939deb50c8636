package su.obvaza.loyalty.api.models.delivery.spec;

/**
 * Сущность сервера рассылок: идентификатор и название.
 */
public interface VOEntity {

    Long getId();

    String getName();
}
