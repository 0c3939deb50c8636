/*
 * Builds the FreeMarker model for card-properties-template.ftl from a VOCard: the card itself, a
 * comma-joined text of its option flags, and a date formatter object.
 */
package su.obvaza.viewstate.impl.cards.card;

import com.vaadin.data.Converter;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.CustomCheckBoxGroupValues.CustomCheckboxGroupValues;
import su.obvaza.binding.BitMaskToSetConverter;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.cards.vo.VOCard;

public class CardPropertiesComponent extends PropertiesComponent<VOCard>
{
    public CardPropertiesComponent(final IFreemarkerService freemarkerService)
    {
        super(freemarkerService);
    }

    @Override
    protected Map<String, Object> getParams(final VOCard card)
    {
        final Map<String, Object> ctx = new HashMap<>();

        // For a null card, the map holds card as null and has no optionsPresentation key.
        if (card != null)
        {
            final Converter<Set<String>, Integer> converter =
                new BitMaskToSetConverter(CustomCheckboxGroupValues.CARD_OPTIONS);

            // The options bit mask is decoded into the names listed in CARD_OPTIONS and joined
            // with ", ", so two set flags give two names separated by a comma and a space; the
            // value context passed is null.
            final String optionsPresentation =
                StringUtils.join(converter.convertToPresentation(card.getOptions(), null), ", ");
            ctx.put("optionsPresentation", optionsPresentation);
        }

        ctx.put("card", card);
        // Formats a date as a two-digit day, two-digit month and four-digit year separated by
        // dots; a new formatter is built on each call.
        ctx.put("formatter", (IDataConverter) localDate -> localDate.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        return ctx;
    }

    @Override
    protected String getTemplate()
    {
        return "card-properties-template.ftl";
    }

    /**
     * Single-method interface that gives the formatter lambda a named type in the model.
     */
    public interface IDataConverter
    {
        String convert(LocalDate date);
    }
}
