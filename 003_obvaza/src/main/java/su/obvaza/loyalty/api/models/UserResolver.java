package su.obvaza.loyalty.api.models;

/**
 * Даёт пользователя, от имени которого выполняется действие.
 */
@FunctionalInterface
public interface UserResolver {

    LoyaltyUser getUser();
}
