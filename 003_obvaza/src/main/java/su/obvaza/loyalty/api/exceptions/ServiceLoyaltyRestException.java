/*
 * Adds the raw server response body to ServiceLoyaltyException. Code that catches the parent type
 * can cast to this class and read the body through getResponseBodyAsString.
 */
package su.obvaza.loyalty.api.exceptions;

/**
 * Сервер ответил ошибкой; тело ответа сохраняется.
 */
public class ServiceLoyaltyRestException extends ServiceLoyaltyException {

    private final String responseBody;

    public ServiceLoyaltyRestException(String message, String responseBody) {
        super(message);
        this.responseBody = responseBody;
    }

    public String getResponseBodyAsString() {
        return responseBody;
    }
}
