/*
 * Session-scoped, so there is one instance per HTTP session. On activation it reads the host and
 * port settings. If either is blank it shows a warning and opens nothing; otherwise it builds an
 * http address and opens it in a new browser tab through the current Vaadin Page.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.Page;
import com.vaadin.ui.Notification;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.util.service.PropertyService;
import su.obvaza.viewstate.ViewStateBuilder;

/**
 * Модуль NPS: открывает веб-интерфейс сервиса NPS (адрес и контекстный путь из настроек) в новой вкладке браузера
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class NpsTableView implements ViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(NpsTableView.class);

    private final PropertyService propertyService;

    @Autowired
    public NpsTableView(PropertyService propertyService) {
        this.propertyService = propertyService;
    }

    @Override
    public void claraReadyPhase() {
        // форма строится без шаблона клары
    }

    @Override
    public void activateViewState() {
        String host = propertyService.getProperty("nps.service.host");
        String port = propertyService.getProperty("nps.service.port");
        // isBlank treats null, empty and whitespace-only values as missing.
        if (StringUtils.isBlank(host) || StringUtils.isBlank(port)) {
            Notification.show("Не задан адрес сервиса NPS", Notification.Type.WARNING_MESSAGE);
            return;
        }
        String url = "http://" + host + ":" + port + StringUtils.defaultIfBlank(propertyService.getProperty("nps.service.contextPath"), "/");
        log.info("Open NPS service {}", url);
        // The name "_blank" targets a new tab or window, and false asks Vaadin not to open it as a
        // popup.
        Page.getCurrent().open(url, "_blank", false);
    }
}
