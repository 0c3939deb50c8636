/*
 * Builds the FreeMarker parameters for a card group's properties panel and names the template that
 * renders them. getParams puts three entries into the map: the group itself, its input-mode
 * bitmask turned into readable text, and the names of its linked verifications. The verification
 * names are looked up through the verifications API as the session user. The class supplies
 * getParams and getTemplate to PropertiesComponent, which gets the FreeMarker service through the
 * constructor.
 */
package su.obvaza.viewstate.impl.cards.cardgroup;

import com.vaadin.data.Converter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.CustomCheckBoxGroupValues.CustomCheckboxGroupValues;
import su.obvaza.binding.BitMaskToSetConverter;
import su.obvaza.loyalty.api.IVerificationsControllerApi;
import su.obvaza.loyalty.api.models.cards.CardGroupVerification;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.card.PropertiesComponent;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class CardGroupPropertiesComponent extends PropertiesComponent<VOCardGroup>
{
    private final IVerificationsControllerApi verificationsControllerApi;


    public CardGroupPropertiesComponent(IFreemarkerService freemarkerService, IVerificationsControllerApi verificationsControllerApi)
    {
        super(freemarkerService);
        this.verificationsControllerApi = verificationsControllerApi;
    }


    /**
     * Each link costs an exist call and then a getById call for the same id. An unknown id adds
     * "<Неизвестно>", and a found verification with an empty or null name adds "<Без имени>".
     * Because the result is a HashSet, equal names collapse and order is lost: two links to
     * missing ids give one "<Неизвестно>" entry.
     */
    private Collection<String> fetchVerificationNames(VOCardGroup cardGroup)
    {
        Set<String> verificationNames = new HashSet<>();

        for (CardGroupVerification cardGroupVerification : cardGroup.getCardGroupVerifications())
        {
            if (verificationsControllerApi.exist(cardGroupVerification.getPk().getIdVerification(), SessionService.getUser()))
            {
                String verificationName = verificationsControllerApi.getById(cardGroupVerification.getPk().getIdVerification(), SessionService.getUser()).getName();
                if (StringUtils.isEmpty(verificationName))
                {
                    verificationName = "<Без имени>";
                }
                verificationNames.add(verificationName);
            }
            else
            {
                verificationNames.add("<Неизвестно>");
            }
        }

        return verificationNames;
    }


    @Override
    protected Map<String, Object> getParams(VOCardGroup cardGroup)
    {
        Map<String, Object> ctx = new HashMap<>();

        // For a null group only the "cardGroup" key is set, with a null value (HashMap accepts
        // it). The template then gets no mask text and no names.
        if (cardGroup != null)
        {
            // The converter maps the integer mask to the set of names defined by INPUT_CARD_MODE.
            // No ValueContext is passed, so it gets null.
            Converter<Set<String>, Integer> converter = new BitMaskToSetConverter(CustomCheckboxGroupValues.INPUT_CARD_MODE);
            Set<String> inputs = converter.convertToPresentation(cardGroup.getInputmask(), null);
            // The names are joined with ", ". An empty set gives an empty string.
            String inputMaskPresentation = StringUtils.join(inputs, ", ");
            ctx.put("inputMaskPresentation", inputMaskPresentation);

            ctx.put("verificationNames", fetchVerificationNames(cardGroup));
        }

        ctx.put("cardGroup", cardGroup);

        return ctx;
    }


    @Override
    protected String getTemplate()
    {
        return "card-group-properties-template.ftl";
    }
}
