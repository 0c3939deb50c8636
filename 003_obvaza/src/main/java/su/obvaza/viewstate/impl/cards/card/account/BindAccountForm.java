/*
 * Session-scoped panel for rebinding a card to another account, built from a Clara template.
 * open() resets the filters, stores the card, lists the card's own account and shows the form in
 * the target container. Apply looks up accounts by the entered phone and card number. Only when
 * neither lookup fails does it redraw the list with the own account first. setTargetComponent must
 * be called before open, and claraReadyPhase wires the buttons.
 */
package su.obvaza.viewstate.impl.cards.card.account;

import com.vaadin.event.ShortcutAction;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.exceptions.CommonLoyaltyException;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.vo.VOCard;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = {"card--bind-account-form.xml"})
public class BindAccountForm implements SingleComponentViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(BindAccountForm.class);
    private final static String ERROR_CONNECT_TO_SERVER_MSG = "Ошибка подключения к серверу. Попробуйте выполнить операцию позже.";

    @UiField("bindAccountForm")
    private VerticalLayout main;
    // Set through setTargetComponent. activateViewState uses it, so it must not be null by then.
    private SingleComponentContainer target;

    @Autowired
    private SlidePanelService slidePanelService;

    @Autowired
    private AccountCardService accountCardService;

    @UiField
    private Button closeBtn;

    @UiField
    private Panel accountsPanel;

    @UiField
    private TextField phoneNumberFilter;

    @UiField
    private TextField cardNumberFilter;

    @UiField
    private Button applyFilrterBtn;

    // Set by open and read by loadAccounts, so open must run before any filter is applied.
    private VOCard card;

    public void open(VOCard card) {
        clearFilters();
        this.card = card;
        // With an empty collection, only the card's own account is listed.
        loadAccounts(CollectionUtils.EMPTY_COLLECTION);
        activateViewState();
    }

    @Override
    public void activateViewState() {
        target.setContent(main);
    }

    @Override
    public void claraReadyPhase() {
        closeBtn.addClickListener((Button.ClickListener & Serializable) click -> close());
        // Pressing Enter also applies the filter.
        applyFilrterBtn.setClickShortcut(ShortcutAction.KeyCode.ENTER);
        applyFilrterBtn.addClickListener((Button.ClickListener & Serializable) click -> applyFilter());
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    private void clearFilters() {
        phoneNumberFilter.clear();
        cardNumberFilter.clear();
    }

    private void close() {
        slidePanelService.setExpanded(SlidePanelService.Location.BIND_ACCOUNT_FROM, false);
    }

    // Each filter yields an empty Optional when its lookup throws CommonLoyaltyException.
    // Otherwise it yields a present result, which may be an empty collection. The list is redrawn
    // only when both are present; otherwise an error is shown and the current list stays.
    private void applyFilter() {
        List<AccountInfo> accountInfos = new ArrayList<>();

        Optional<Collection<AccountInfo>> accountsByPhoneNumber = applyPhoneNumberFilter();
        Optional<Collection<AccountInfo>> accountsByCardNumber = applyCardNumberFilter();

        if (accountsByPhoneNumber.isPresent() && accountsByCardNumber.isPresent()) {
            // The lookups run again here. Card-number results are added before phone results, and
            // AccountInfoContainer drops entries equal to earlier ones.
            applyCardNumberFilter().ifPresent(e -> e.forEach(accountInfos::add));
            applyPhoneNumberFilter().ifPresent(e -> e.forEach(accountInfos::add));
            loadAccounts(accountInfos);
        } else {
            Notification.show(ERROR_CONNECT_TO_SERVER_MSG, Notification.Type.ERROR_MESSAGE);
        }
    }

    private Optional<Collection<AccountInfo>> applyPhoneNumberFilter() {
            // A blank or whitespace-only field skips the lookup and counts as success with no
            // accounts.
            if (StringUtils.isNotEmpty(phoneNumberFilter.getValue().trim())) {
            try {
                return Optional.of(accountCardService.getAccountsInfoByPhoneNumber(phoneNumberFilter.getValue().trim()));
            } catch (CommonLoyaltyException ex) {
                log.error("", ex);
                return Optional.empty();
            }
        } else {
            return Optional.of(CollectionUtils.EMPTY_COLLECTION);
        }
    }

    private Optional<Collection<AccountInfo>> applyCardNumberFilter() {
        if (StringUtils.isNotEmpty(cardNumberFilter.getValue().trim())) {
            try {
                return Optional.of(accountCardService.getAccountsInfoByCardNumber(cardNumberFilter.getValue().trim()));
            } catch (CommonLoyaltyException ex) {
                log.error("", ex);
                return Optional.empty();
            }
        } else {
            return Optional.of(CollectionUtils.EMPTY_COLLECTION);
        }
    }

    // Builds a new container each time and replaces the panel's content. A card without an account
    // number shows only an error, and the given accounts are not listed. Otherwise the own account
    // comes first, and the given accounts are still added if the own-account lookup fails.
    private void loadAccounts(Collection<AccountInfo> accountInfos) {
        AccountInfoContainer accountInfoContainer = new AccountInfoContainer(card);

        if (card.getAccountNumber() == null) {
            Notification.show("У этой карты нет счета", Notification.Type.ERROR_MESSAGE);
        } else {
            try {
                AccountInfo accountInfo = accountCardService.getAccountInfoByAccountNumber(card.getAccountNumber());
                accountInfoContainer.add(accountInfo);
            } catch (CommonLoyaltyException e) {
                Notification.show(ERROR_CONNECT_TO_SERVER_MSG, Notification.Type.ERROR_MESSAGE);
                log.error("", e);
            }
            accountInfos.forEach(accountInfoContainer::add);
        }
        accountsPanel.setContent(accountInfoContainer.buildLayout());
    }
}
