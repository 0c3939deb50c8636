/*
 * Drives the card group tab through the helpers inherited from CardsUITest and checks each outcome
 * through the data APIs rather than the screen. The first test creates group 9101 in the editor
 * and renames it. It then registers a card in that group and asserts that removal is refused with
 * a notification. It removes the group only once the card is deleted and the confirmation is
 * answered. The second test posts group 9111 through the API, opens four nested dialogs from the
 * group editor to create a REST verification rule and attach it, and saves them innermost first.
 */
package su.obvaza.loyalty.cards;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;

import java.util.ArrayList;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.api.models.cards.CardGroupVerification;
import su.obvaza.loyalty.api.models.cards.Verification;
import su.obvaza.loyalty.vaadin.ui.composite.v8.ObjectSelectComposite;
import su.obvaza.viewstate.impl.cards.cardgroup.verification.TypeVerification;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;

/**
 * Card groups (K10) and card verification rules (K11): the tab "Группы карт" of the section "Карты и клиенты".
 */
public class CardGroupsTest extends CardsUITest {

    /**
     * Reads and writes card groups directly, so assertions see stored state rather than table
     * rows; every call here passes null as the first argument.
     */
    @Autowired
    private ICampaignDataApi campaignDataApi;

    /**
     * Creates and deletes the card that blocks removal of the group in the first test.
     */
    @Autowired
    private ICardDataApi cardDataApi;

    @Test
    public void k10CreatesEditsAndDeletesACardGroupWhichCannotBeDeletedWhileItHasCards() {
        Component tab = openTab("admin", "cardGroupTab");
        click(tab, "addCardGroup");
        Component editor = find(Component.class, "cardGroupEditorRoot");
        // The id is typed into the editor as text, read back through getCardGroup with the string
        // 9101, and given to Card.setIdcardgroup as the int 9101.
        in(editor, TextField.class, "idCardGroup").setValue("9101");
        in(editor, TextField.class, "name").setValue("Десятая группа");
        _setValue(in(editor, ComboBox.class, "cardMode"), CardGroupTypes.BONUS);
        click(editor, "okBtn");
        assertEquals("Десятая группа", campaignDataApi.getCardGroup(null, "9101").getName());

        // The table is searched by the current name, so after the rename below the new name has to
        // be used.
        selectGroup(tab, "Десятая группа");
        click(tab, "editCardGroup");
        // The editor is looked up again by id after the edit click instead of reusing the variable
        // from the creation step.
        in(find(Component.class, "cardGroupEditorRoot"), TextField.class, "name").setValue("Десятая группа карт");
        click(find(Component.class, "cardGroupEditorRoot"), "okBtn");
        assertEquals("Десятая группа карт", campaignDataApi.getCardGroup(null, "9101").getName());

        // A card in group 9101 is posted straight through the API so that the removal below is
        // refused; the group must still exist afterwards.
        Card card = new Card();
        card.setNumber("9100000000001");
        card.setIdcardgroup(9101);
        cardDataApi.postCard(null, card);
        selectGroup(tab, "Десятая группа карт");
        click(tab, "removeCardGroup");
        assertEquals("Нельзя удалить группу карт, так как зарегистрированы карты, использующие данную группу", lastNotification());
        assertNotNull(campaignDataApi.getCardGroup(null, "9101"));

        // Finds the card by exact number on page 0 with size 1, then deletes it by its stored id.
        cardDataApi.deleteCard(null, cardDataApi.findCardByPage(null, "", 0, 1, "9100000000001", false, null, null)
                .getContent().get(0).getIdcard());
        // No new search is made before this click, so the row selected before the refused removal
        // is still the one acted on; this time a confirmation has to be answered before the group
        // is gone.
        click(tab, "removeCardGroup");
        confirm();
        assertNull(campaignDataApi.getCardGroup(null, "9101"));
    }

    @Test
    public void k11AddsAVerificationRuleAndAttachesItToACardGroup() {
        // The group starts with an empty verification list, so the entry read at the end can only
        // come from the UI steps below.
        CardGroup group = new CardGroup();
        group.setIdcardgroup(9111);
        group.setName("Одиннадцатая группа");
        group.setCardmode(CardGroupTypes.BONUS.getNumber());
        group.setCardGroupVerifications(new ArrayList<>());
        campaignDataApi.postCardGroup(null, group);
        Component tab = openTab("admin", "cardGroupTab");
        selectGroup(tab, "Одиннадцатая группа");
        click(tab, "editCardGroup");
        Component editor = find(Component.class, "cardGroupEditorRoot");
        click(editor, "addVerificationBtn");
        Component attach = find(Component.class, "cardGroupVerificationEditorRoot");
        // The selector inside the attach dialog opens the rules editor, and addBtn there opens the
        // form for a single rule.
        _click(in(attach, ObjectSelectComposite.class, "verificationSelector").getSelect());
        Component rules = find(Component.class, "verificationEditorRoot");
        click(rules, "addBtn");
        Component rule = find(Component.class, "verificationEditViewRoot");
        _setValue(in(rule, com.vaadin.ui.TextField.class, "name"), "Звонок оператора");
        _setValue(in(rule, ComboBox.class, "type"), TypeVerification.REST);
        // Saves go innermost first: rule form, rules editor, attach dialog, then the group editor,
        // and the group is read back only after all four.
        click(rule, "saveBtn");
        click(rules, "saveBtn");
        click(attach, "saveBtn");
        click(editor, "okBtn");

        // Maps each attached link through its primary key to the full verification and takes the
        // first; get() fails the test if nothing was attached.
        Verification saved = campaignDataApi.getCardGroup(null, "9111").getCardGroupVerifications().stream()
                .map(CardGroupVerification::getPk).map(pk -> verificationById(pk.getIdVerification()))
                .findFirst().get();
        assertEquals("Звонок оператора", saved.getName());
        // The type is stored as the string REST, the name of the enum constant picked in the form.
        assertEquals("REST", saved.getType());
    }

    private Verification verificationById(Integer id) {
        // Fetches the verifications API bean from the Spring context on each call; the second
        // argument is passed as null.
        return context.getBean(su.obvaza.loyalty.api.IVerificationsControllerApi.class).getById(id, null);
    }

    /**
     * The filter may leave more than one row, so an exact name match on the VOCardGroup picks the
     * row; get() throws if no row has that name.
     */
    private static void selectGroup(Component tab, String name) {
        in(tab, TextField.class, "cardGroupNameFilter").setValue(name);
        click(tab, "searchButton");
        Table table = in(tab, Table.class, "cardGroupTable");
        table.select(table.getItemIds().stream().filter(id -> name.equals(((VOCardGroup) id).getName())).findFirst().get());
    }
}
