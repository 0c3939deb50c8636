package su.obvaza.loyalty.api.models;

import java.io.Serializable;

/**
 * Ответ сервиса отрисовки кассовых чеков: тело ответа или текст ошибки.
 *
 * @param <T> тип тела ответа
 */
public class SaleRendererResponseEntity<T> implements Serializable {

    private final T body;
    private final boolean error;

    public SaleRendererResponseEntity(T body, boolean error) {
        this.body = body;
        this.error = error;
    }

    public T body() {
        return body;
    }

    public boolean isError() {
        return error;
    }
}
