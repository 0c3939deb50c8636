/*
 * Converts between CampaignState constants and fixed Russian display labels for legacy Vaadin data
 * binding. Each direction first checks the requested class against getModelType or
 * getPresentationType and throws a ConversionException on a mismatch. It then passes null through
 * unchanged and maps the value through a switch. The two switches hold the same seven label pairs,
 * so each listed constant converts to its label and back to itself. An unknown label, or a
 * constant outside the listed cases, yields null rather than an error.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.v7.data.util.converter.Converter;

import java.util.Locale;

import su.obvaza.loyalty.api.models.CampaignState;

/**
 * конвертер для описания статуса.
 */
public class StringConverterCampaignState implements Converter<String, CampaignState> {

    @Override
    public CampaignState convertToModel(String value, Class<? extends CampaignState> targetType, Locale locale)
        throws Converter.ConversionException {
        // The comparison is by identity against CampaignState.class. A null targetType reaches the
        // message, where reading its name fails before the ConversionException is built.
        if (targetType != getModelType()) {
            throw new Converter.ConversionException("Converter only supports " + getModelType().getName() + " (targetType was " + targetType.getName() + ")");
        }
        if (value == null) {
            return null;
        }
        CampaignState state = null;
        // String switch matching uses equals, so it is exact and case-sensitive. A label with an
        // extra space or different capitalisation falls to default and comes back as null.
        switch (value) {
            case "Активна":
                state = CampaignState.ACTIVE;
                break;
            case "Прервана":
                state = CampaignState.CLOSE;
                break;
            case "Черновик":
                state = CampaignState.DRAFT;
                break;
            case "Черновик активной акции":
                state = CampaignState.DRAFT_ACTIVE;
                break;
            case "Закончила действие по времени":
                state = CampaignState.END_TIME;
                break;
            case "На подтверждении":
                state = CampaignState.TO_CONFIRM;
                break;
            case "Черновик активной на подтверждении":
                state = CampaignState.TO_CONFIRM_DRAFT_ACTIVE;
                break;
            default:
                state = null;

        }
        return state;
    }

    @Override
    public String convertToPresentation(CampaignState value, Class<? extends String> targetType, Locale locale)
        throws Converter.ConversionException {
        // This mirrors the model-side guard: only String.class is accepted as the presentation
        // type.
        if (targetType != getPresentationType()) {
            throw new Converter.ConversionException("Converter only supports " + getPresentationType().getName() + " (targetType was " + targetType.getName() + ")");
        }
        if (value == null) {
            return null;
        }
        String status = null;
        // A constant not listed here falls to default, so it is shown as null rather than raising
        // an error.
        switch (value) {
            case ACTIVE:
                status = "Активна";
                break;
            case CLOSE:
                status = "Прервана";
                break;
            case DRAFT:
                status = "Черновик";
                break;
            case DRAFT_ACTIVE:
                status = "Черновик активной акции";
                break;
            case END_TIME:
                status = "Закончила действие по времени";
                break;
            case TO_CONFIRM:
                status = "На подтверждении";
                break;
            case TO_CONFIRM_DRAFT_ACTIVE:
                status = "Черновик активной на подтверждении";
                break;
            default:
                status = null;
        }
        return status;
    }

    /**
     * The two guards compare requested classes against these getters, so changing a returned class
     * changes which conversions are accepted.
     */
    @Override
    public Class<CampaignState> getModelType() {
        return CampaignState.class;
    }

    @Override
    public Class<String> getPresentationType() {
        return String.class;
    }
}
