/*
 * Session-scoped screen built from the fr-format-form.xml Clara template. It lists fiscal register
 * settings in a grid, shows the current one, and lets the user make the selected row current.
 * claraReadyPhase must run first, because it creates the container, binds it to the grid and
 * installs the button handler. activateViewState then places the root layout into the target set
 * through setTargetComponent and reloads the grid from IFiscalRegisterApi. The button handler
 * writes selection flags back through the same API and reloads the grid.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IFiscalRegisterApi;
import su.obvaza.loyalty.api.models.FiscalRegisterSettings;
import su.obvaza.loyalty.api.models.FiscalRegisterSettingsGroup;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "fr-format-form.xml")
public class FiscalRegisterFormatForm implements SingleComponentViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(FiscalRegisterFormatForm.class);

    private SingleComponentContainer target;

    /**
     * Created in claraReadyPhase; updateFRList reaches it through the grid's data source.
     */
    private BeanItemContainer<FiscalRegisterSettings> frContainer;

    @UiField("CouponFormatRoot")
    private VerticalLayout CouponFormatRoot;

    @UiField
    private Grid frList;

    @UiField
    private Button setCurrentFRBtn;

    @UiField
    private Label currentFRName;

    @Autowired
    private IFiscalRegisterApi fiscalRegisterApi;

    @Override
    public void claraReadyPhase() {


        frContainer = new BeanItemContainer<>(FiscalRegisterSettings.class);

        frList.setContainerDataSource(frContainer);

        // Only the name column stays visible. Each property named here must exist on
        // FiscalRegisterSettings, since the returned column is used without a null check.
        frList.getColumn("name").setHeaderCaption("Название");
        frList.getColumn("selected").setHidden(true);
        frList.getColumn("id").setHidden(true);
        frList.getColumn("typeEdgeOffsets").setHidden(true);
        frList.getColumn("fontStyles").setHidden(true);
        frList.getColumn("fiscalRegisterGroupIdsList").setHidden(true);

        setCurrentFRBtn.addStyleName("btn-highlight-black");
        setCurrentFRBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent buttonClickEvent) {
                // With no row selected, the click does nothing.
                if (frList.getSelectedRow() == null) {
                    return;
                }

                String id = ((FiscalRegisterSettings) frList.getSelectedRow()).getId();

                // Every stored setting is rewritten so that only ids equal to the chosen one are
                // flagged. With A, B and C and B chosen, A and C get false, B gets true, and three
                // saves are made. The list is fetched fresh from the API.
                for (FiscalRegisterSettings selection : fiscalRegisterApi.getFiscalRegisterSettings()) {
                    selection.setSelected(Objects.equals(selection.getId(), id));
                    fiscalRegisterApi.saveFiscalRegisterSettings(selection);
                }

                updateFRList();
            }
        });


    }

    @Override
    public void activateViewState() {
        log.info("Activate coupon format form");
        // target must have been set through setTargetComponent before activation.
        target.setContent(CouponFormatRoot);

        updateFRList();

    }


    private void updateFRList() {
        // Clears and refills the grid on each call, so it reflects the API's current list.
        frList.getContainerDataSource().removeAllItems();

        List<FiscalRegisterSettings> settings = fiscalRegisterApi.getFiscalRegisterSettings();
        List<FiscalRegisterSettingsGroup> groups = fiscalRegisterApi.getFiscalRegisterGroups();

        Map<String, FiscalRegisterSettingsGroup> frGroupMap = new HashMap<>();
        for (FiscalRegisterSettingsGroup group : groups) {
            frGroupMap.put(group.getId(), group);
        }


        for (FiscalRegisterSettings fr : settings) {
            frList.getContainerDataSource().addItem(fr);
            // A null selected flag counts as not current. If several settings are flagged, the
            // last one in list order sets the label.
            if (fr.getSelected() != null && fr.getSelected()) {
                currentFRName.setValue(fr.getName());
            }
        }

    }


    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer target) {
        this.target = target;
    }
}
