/*
 * Supplies the bonus-card variant of the group asset view. The inherited
 * GroupAssetViewStateBuilder flow gets these pieces from this class: the bonus API checker, the
 * bonus data API as its asset transaction server, the slide panel locations, the result table view
 * and its headings, and card-specific error texts. A status change for one card is done by
 * changeState, which reads the card, sets the status, copies it through the Dozer mapper and
 * writes it back. Service errors become text through the inherited handlingException, and saving
 * runs the inherited saveCommand only while the card service is in bonus mode.
 */
package su.obvaza.viewstate.impl.group.asset;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.AssetTransactionApi;
import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.RestrictionView;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.SlidePanelService.Location;
import su.obvaza.viewstate.impl.cards.RestApiChecker;
import su.obvaza.viewstate.impl.cards.card.BonusApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.card.GroupAssetsChangerFormController;
import su.obvaza.viewstate.impl.group.result.AbstractShowAssetsResults;
import su.obvaza.viewstate.impl.group.result.CardShowAssetsResults;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

/**
 * The session scope with ScopedProxyMode.NO gives each HTTP session its own instance of this
 * builder.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "card-group-asset-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class CardGroupAssetViewStateBuilder extends GroupAssetViewStateBuilder {

    /**
     * Keys are error identifiers, "UNAUTHORIZED" plus exception class names, and each maps to the
     * text shown for a failed card; Collectors.toMap throws IllegalStateException on a duplicate
     * key, so adding an entry with an existing key breaks construction, and the unmodifiable
     * wrapper makes any later put throw.
     */
    private final Map<String, String> bonusCardTextMessage = Collections.unmodifiableMap(Stream.of(
            new AbstractMap.SimpleEntry<>("UNAUTHORIZED", "Не выполнено - не удалось авторизоваться на бонусном сервере"),
            new AbstractMap.SimpleEntry<>("CardNotFoundException", "Не выполнено - карта не найдена"),
            new AbstractMap.SimpleEntry<>("CardBlockedException", "Не выполнено - карта заблокирована"),
            new AbstractMap.SimpleEntry<>("EarnOnPayOnlyCardException", "Не выполнено - статус карты: только оплата"))
            .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue)));

    private final BonusApiChecker bonusApiChecker;

    private final IBonusDataApi bonusDataApi;

    private final CardService cardService;

    private final CardShowAssetsResults cardShowAssetsResults;

    private final Mapper mapper;

    @Autowired
    public CardGroupAssetViewStateBuilder(SlidePanelService slidePanelService,
                                          IBonusDataApi bonusDataApi,
                                          LongRequestService longRequestService,
                                          GroupAssetsChangerFormController groupAssetsChangerFormController,
                                          CardShowAssetsResults cardShowAssetsResults, CardService cardService,
                                          BonusApiChecker bonusApiChecker, RestrictionView restrictionView,
                                          Mapper mapper) {
        // The shared services go to the base class, and the rest are kept in private fields used
        // only by the card-specific overrides below.
        super(slidePanelService, longRequestService, groupAssetsChangerFormController, restrictionView);
        this.bonusApiChecker = bonusApiChecker;
        this.bonusDataApi = bonusDataApi;
        this.cardService = cardService;
        this.cardShowAssetsResults = cardShowAssetsResults;
        this.mapper = mapper;
    }

    /**
     * The bonus checker and bonus data API are handed out as the base class's generic types, so
     * the shared flow reaches the bonus server through them.
     */
    @Override
    public RestApiChecker getRestApiChecker() {
        return bonusApiChecker;
    }

    @Override
    public AssetTransactionApi getServerAssetTransaction() {
        return bonusDataApi;
    }

    /**
     * The view is placed at GROUP_ASSET and paired with CARDS_MAIN_FORM as its parent location.
     */
    @Override
    protected Location getViewLocation() {
        return Location.GROUP_ASSET;
    }

    @Override
    protected Location getParentLocation() {
        return Location.CARDS_MAIN_FORM;
    }

    @Override
    public void save() {
        // Outside bonus mode, save returns without calling saveCommand, so nothing is sent.
        if (!cardService.isBonusMode()) {
            return;
        }
        saveCommand();
    }

    @Override
    public String changeState(String number, BonusCard.StatusEnum status) {
        try {
            // The card is read fresh by number, so what is written back keeps its current fields
            // with only the status replaced.
            BonusCard bonusCard = bonusDataApi.getBonusCard(number);
            bonusCard.setStatus(status);
            // Dozer builds a new BonusCard from the updated one, and that copy, not the fetched
            // object, goes to putBonusCard together with a null third argument.
            BonusCard newCard = mapper.map(bonusCard, BonusCard.class);
            bonusDataApi.putBonusCard(number, newCard, null);
            return "Успешно";
        } catch (ServiceLoyaltyException e) {
            // Only ServiceLoyaltyException is turned into a message here; any other exception
            // reaches the caller instead of a result string.
            return handlingException(e);
        }
    }

    @Override
    public AbstractShowAssetsResults getShowAssetsResults() {
        return cardShowAssetsResults;
    }

    @Override
    public String getSuccessTableMessage() {
        return "Успешно обработанные карты";
    }

    @Override
    public String getFailTableMessage() {
        return "Не удалось обработать карты";
    }

    /**
     * The same unmodifiable map is returned on every call, so callers cannot change the texts.
     */
    @Override
    public Map<String, String> getErrorTextMessage() {
        return bonusCardTextMessage;
    }
}
