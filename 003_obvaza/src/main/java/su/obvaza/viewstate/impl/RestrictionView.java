/*
 * Request-scoped template form for the acceptance restrictions of an Asset: an optional start
 * date, an optional end date and an optional accept weight, where a checked checkbox switches the
 * matching restriction off. claraReadyPhase adds validators, keeps the start no later than the
 * end, and enables a field only while its checkbox is unchecked. resetFields restores the defaults
 * with every checkbox checked, and fillRestiction writes only the unchecked restrictions into the
 * asset.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.DateField;

import java.io.Serializable;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.domain.utils.CampaignUtils;
import su.obvaza.viewstate.impl.validator.WhiteSpaceValidator;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
@ClaraWired(templates = "restriction-form.xml")
public class RestrictionView implements ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(RestrictionView.class);

    /**
     * Base accept id; when the weight restriction is active, an underscore and the weight value
     * are added to it.
     */
    protected static final String LM_ACCEPT_ID = "LM_ACCEPT_ID";

    @UiField
    private DateField timeBeginAccept;

    @UiField
    private DateField timeEndAccept;

    @UiField
    private ComboBox<Asset.AcceptWeight> acceptWeight;

    @UiField
    private CheckBox timeBeginAcceptCheckBox;

    @UiField
    private CheckBox timeEndAcceptCheckBox;

    @UiField
    private CheckBox acceptWeightCheckBox;

    @UiField
    private HorizontalLayout rootRestrictionView;

    @Override
    public void claraReadyPhase() {
        timeBeginAccept.addValidator(new WhiteSpaceValidator("Укажите дату и время начала"));
        timeEndAccept.addValidator(new WhiteSpaceValidator("Укажите дату и время окончания"));

        // When the start moves past the end, the end is pulled up to the start. Example: end on
        // the 5th and start set to the 10th sets the end to the 10th. The end listener then fires
        // but finds the start not after the end, so the two listeners do not loop.
        timeBeginAccept.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            timeBeginAccept.setValidationVisible(true);
            if (timeBeginAccept.getValue() != null && timeEndAccept.getValue() != null
                    && timeEndAccept.getValue().before(timeBeginAccept.getValue())) {
                timeEndAccept.setValue(timeBeginAccept.getValue());
            }
        });

        timeEndAccept.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            timeEndAccept.setValidationVisible(true);
            if (timeEndAccept.getValue() != null && timeBeginAccept.getValue() != null
                    && timeBeginAccept.getValue().after(timeEndAccept.getValue())) {
                timeBeginAccept.setValue(timeEndAccept.getValue());
            }
        });
        timeBeginAcceptCheckBox.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            // A checked box disables the field and hides its validation marker, so an unused date
            // shows no error.
            timeBeginAccept.setEnabled(!event.getValue());
            timeBeginAccept.setValidationVisible(false);
        });
        timeEndAcceptCheckBox.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            timeEndAccept.setEnabled(!event.getValue());
            timeEndAccept.setValidationVisible(false);
        });

        acceptWeight.setItems(Asset.AcceptWeight.values());
        acceptWeight.setItemCaptionGenerator((ItemCaptionGenerator<Asset.AcceptWeight> & Serializable) Asset.AcceptWeight::getName);
        // With empty selection disallowed, the user cannot clear the weight, which fillRestiction
        // reads without a null check.
        acceptWeight.setSelectedItem(Asset.AcceptWeight.FIRST);
        acceptWeight.setEmptySelectionAllowed(false);

        acceptWeightCheckBox.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            acceptWeight.setEnabled(!acceptWeightCheckBox.getValue());
        });
    }

    /**
     * Only hides the validation markers on both date fields; it changes no enabled state.
     */
    public void enableRestrictions() {
        timeBeginAccept.setValidationVisible(false);
        timeEndAccept.setValidationVisible(false);
    }

    public void resetFields() {
        acceptWeight.setSelectedItem(Asset.AcceptWeight.FIRST);
        // Range start set to now keeps dates before the reset moment from being picked.
        timeBeginAccept.setRangeStart(new Date());
        timeBeginAccept.setValue(new Date());
        timeEndAccept.setRangeStart(new Date());
        timeEndAccept.setValue(new Date());
        // Checking the boxes fires their listeners, which disable all three fields.
        timeBeginAcceptCheckBox.setValue(true);
        timeEndAcceptCheckBox.setValue(true);
        acceptWeightCheckBox.setValue(true);
    }

    public void fillRestiction(Asset asset) {
        log.debug("Fill restiction to asset");
        // A checked box leaves the asset's existing start value as it is; it is not cleared.
        if (Boolean.FALSE.equals(timeBeginAcceptCheckBox.getValue())) {
            Date timeStart = CampaignUtils.convertFromDateTimeFormatWithTime(timeBeginAccept.getValue(), 0, 0, 0, 0);
            asset.setTimeBeginAccept(timeStart);
        }
        if (Boolean.FALSE.equals(timeEndAcceptCheckBox.getValue())) {
            Date timeEnd = CampaignUtils.convertFromDateTimeFormatWithTime(timeEndAccept.getValue(), 23, 59, 59, 0);
            asset.setTimeEndAccept(timeEnd);
        }
        // The accept id is always set, then replaced when a weight is chosen. Example: a weight
        // whose value is 2 gives "LM_ACCEPT_ID_2".
        asset.setAcceptId(LM_ACCEPT_ID);
        if (Boolean.FALSE.equals(acceptWeightCheckBox.getValue())) {
            asset.setAcceptWeight(acceptWeight.getValue().getValue());
            asset.setAcceptId(LM_ACCEPT_ID + '_' + acceptWeight.getValue().getValue());
        }
    }

    public HorizontalLayout getRootRestrictionView() {
        return rootRestrictionView;
    }
}
