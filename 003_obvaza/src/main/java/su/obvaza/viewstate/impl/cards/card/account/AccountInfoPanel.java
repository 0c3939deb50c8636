/*
 * Shows one account: its number, an HTML list of its cards with holder name and phone, and either
 * a bind button or an already-bound label. Which one appears depends on whether the edited card
 * belongs to this account. Clicking bind asks MoveCardToAccountService to move the card. On a true
 * result it tells the MoveCardListener the old and new account numbers; any other result shows an
 * error notification. The layout comes from a Clara XML template that fills the @UiField members.
 */
package su.obvaza.viewstate.impl.cards.card.account;

import com.google.common.base.Objects;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;

import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.vaadin.teemu.clara.Clara;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.vaadin.clara.ClaraTemplatesPlaceholder;
import su.obvaza.viewstate.impl.cards.vo.VOCard;

public class AccountInfoPanel extends CustomComponent {

    @UiField
    private Panel accountInfoRoot;

    @UiField
    private Label accountNumberLabel;

    @UiField
    private Label listCardsLabel;

    @UiField
    protected Button bindAccountBtn;

    @UiField
    protected Label alreadyBindedLabel;

    /**
     * Calls the template-building constructor first, so bindAccountBtn and the labels exist before
     * the listener and visibility are set.
     */
    public AccountInfoPanel(VOCard card, AccountInfo accountInfo, MoveCardListener moveCallback) {
        this(accountInfo);
        bindAccountBtn.addClickListener((Button.ClickListener & Serializable) click -> {
            // Reads the account number at click time, before the move, so the listener receives
            // the pre-move account as the old one.
            final String currentAccountNumber = card.getAccountNumber();

            MoveCardToAccountService.INSTANCE.move(card.getNumber(), accountInfo.getAccountNumber(), (movedResult) -> {
                // Boolean.TRUE.equals treats both null and false as failure.
                if (Boolean.TRUE.equals(movedResult)) {
                    moveCallback.cardWasMoved(currentAccountNumber, accountInfo.getAccountNumber());
                } else {
                    Notification.show(
                            "Не удалось привязать карту. Попробуйте позже или обратитесь к администратору.",
                            Notification.Type.ERROR_MESSAGE
                    );
                }
            });
        });

        // Objects.equal is null-safe, so a card without an account is never treated as the owner.
        boolean isOwnerAccount = Objects.equal(card.getAccountNumber(), accountInfo.getAccountNumber());
        bindAccountBtn.setVisible(!isOwnerAccount);
        alreadyBindedLabel.setVisible(isOwnerAccount);
    }

    protected AccountInfoPanel(AccountInfo accountInfo) {
        // The template is resolved relative to the package of ClaraTemplatesPlaceholder.
        final InputStream is = ClaraTemplatesPlaceholder.class.getResourceAsStream("account-info-panel.xml");
        final Component root = Clara.build().withController(this).createFrom(is);
        setCompositionRoot(root);

        // настраиваем перед выводом
        accountNumberLabel.setValue(accountInfo.getAccountNumber());

        final StringBuilder cardList = new StringBuilder();
        cardList.append("<ul>");

        for (final CardInfo cardInfo : accountInfo.getCardInfos()) {
            cardList.append("<li>").append(cardInfo.getCardNumber());
            // The dash is added only when the name or phone is non-empty. For example, card 1234
            // with name "A C" and phone 555 gives "1234 - A C 555", and a card with neither gives
            // just "1234".
            if (StringUtils.isNotEmpty(cardInfo.getFioClient()) || StringUtils.isNotEmpty(cardInfo.getPhoneNumber())) {
                cardList.append(" -");
                if (cardInfo.getFioClient() != null) {
                    // The name and phone are HTML-escaped because they are placed inside the list
                    // markup.
                    cardList.append(" ").append(StringEscapeUtils.escapeHtml4(cardInfo.getFioClient()));
                }
                if (cardInfo.getPhoneNumber() != null) {
                    cardList.append(" ").append(StringEscapeUtils.escapeHtml4(cardInfo.getPhoneNumber()));
                }
            }
            cardList.append("</li>");
        }

        cardList.append("</ul>");

        listCardsLabel.setValue(cardList.toString());
    }
}
