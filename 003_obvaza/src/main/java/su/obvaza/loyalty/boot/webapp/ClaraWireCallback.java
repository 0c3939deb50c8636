package su.obvaza.loyalty.boot.webapp;

/**
 * Интерфейс вызова действий по обновлению внутреннего состояния контроллера, который зависит от ранее связанных
 * элементов(к примеру определение типа карты и загрузка специфичных данных)
 *
 */
public interface ClaraWireCallback {

	void claraReadyPhase();
}
