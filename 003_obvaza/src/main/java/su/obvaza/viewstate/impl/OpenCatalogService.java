/*
 * Session-scoped service that opens one catalog form for either adding or editing, chosen by the
 * data on the clicked button. open stores the close callback, runs openMethod, sets the form mode,
 * registers a save callback and the shop-label filter, then shows the form either straight away
 * (add) or after a long request that loads the catalog (edit). When the form saves, saveCatalog
 * runs the stored close callback first and then persists in a long request. closeMethod is shared
 * session state, so the latest open call decides which close callback a save uses.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.UI;

import java.util.Collection;
import java.util.function.BiConsumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.functionalinterfaces.Action;
import su.obvaza.viewstate.ICatalogViewStateBuilder;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class OpenCatalogService {

    @Autowired
    private ICatalogMongoApi catalogMongoApi;

    @Autowired
    private LongRequestService longRequestService;

    /**
     * Close callback from the latest open call; saveCatalog reads it, so open must run before any
     * save.
     */
    private BiConsumer closeMethod;

    // выполнение метода сохранения
    private void saveCatalog(String btnId, Catalog newCatalog) {
        // The tab is closed before persisting, and persistence runs inside a long request, so
        // closing does not wait for the database.
        closeMethod.accept(btnId, newCatalog);
        longRequestService.run(UI.getCurrent(),
                "Сохранение каталога",
                (currentUI, longOperation) -> {
                    // Removing by id and then saving makes the new catalog replace whatever was
                    // stored under the same id.
                    catalogMongoApi.removeCatalog(newCatalog.getId());
                    catalogMongoApi.saveCatalog(newCatalog);
                });
    }

    /**
     * Открытие: либо на добавление, либо на редактирование каталогов по нажатию кнопки
     * btnId - данные о нажатой кнопке на слайд панели
     * catalogViewStateBuilder - контекст формы создания/редактирования каталога
     * openMethod - метод, который выбирает необходимую текущую редактируемую вкладку
     * closeMethod - метод, который закрывает текущую редактируемую вкладку
     */
    public void open(Button.ClickEvent event, String btnId, ICatalogViewStateBuilder catalogViewStateBuilder, Action openMethod, BiConsumer<String, Catalog> closeMethod, Collection<ShopGroupLabel> shopGroupsLabels) {
        this.closeMethod = closeMethod;
        // Non-empty button data is taken as the catalog to edit and is cast to Catalog; empty data
        // means a new catalog.
        Catalog catalog = ObjectUtils.isEmpty(event.getButton().getData()) ? null : (Catalog) event.getButton().getData();
        openMethod.execution();
        catalogViewStateBuilder.setMode(!ObjectUtils.isEmpty(catalog) ? ModeForm.Mode.EDIT : ModeForm.Mode.ADD);
        // The lambda captures btnId, so the close callback later gets the same button id this form
        // was opened from.
        catalogViewStateBuilder.setCallback(newCatalog -> saveCatalog(btnId, newCatalog));
        catalogViewStateBuilder.defineFilterByShopLabels(shopGroupsLabels);
        if (!ObjectUtils.isEmpty(catalog)) {
            // In edit mode a fresh copy is fetched by id instead of using the button's copy;
            // activateViewState runs through accessSynchronously, which holds the UI session lock
            // while the form updates.
            longRequestService.run(UI.getCurrent(),
                    "Загрузка каталога",
                    (currentUI, longOperation) -> {
                        Catalog loadCatalog = null;
                        if (!ObjectUtils.isEmpty(catalog)) {
                            loadCatalog = catalogMongoApi.getCatalog(catalog.getId());
                        }
                        catalogViewStateBuilder.setCatalog(loadCatalog);
                        currentUI.accessSynchronously(catalogViewStateBuilder::activateViewState);
                    });
        } else {
            // Add mode shows an empty form at once, on the calling thread.
            catalogViewStateBuilder.setCatalog(null);
            catalogViewStateBuilder.activateViewState();
        }
    }

}
