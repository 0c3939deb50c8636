package su.obvaza.loyalty.api.models.delivery.spec;

/**
 * Переменная рассылки, как её показывает форма: описание и порядок поля на форме.
 */
public interface VOVariableValue {

    String getDescription();

    Integer getTabIndex();
}
