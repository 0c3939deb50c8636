/*
 * Builds a Vaadin component that renders one client's personal data as a single HTML label holding
 * a two-cell table: name, birthday, notes, status, occupation, children, address, contacts and
 * special dates on the left, and document requisites on the right. Client-supplied strings are
 * HTML-escaped before the HtmlText helpers wrap them. buildContent rebuilds the whole layout from
 * scratch, and the status markup is the only field that changes after construction. loadStatus
 * shows a placeholder at once, then fetches the real status on a background thread and pushes the
 * rebuild back through UI.access.
 */
package su.obvaza.viewstate.impl.cards.client;

import static org.apache.commons.lang3.StringUtils.defaultString;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static su.obvaza.loyalty.vaadin.utils.html.FontAwesomeUtil.getHtmlIcon;
import static su.obvaza.loyalty.vaadin.utils.html.FontAwesomeUtil.wrapTooltip;

import com.vaadin.server.FontAwesome;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.UIDetachedException;
import com.vaadin.ui.VerticalLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.vaadin.utils.html.HtmlFixedText;
import su.obvaza.loyalty.vaadin.utils.html.HtmlTable;
import su.obvaza.loyalty.vaadin.utils.html.HtmlText;
import su.obvaza.loyalty.vaadin.utils.html.MultiDotHtmlText;
import su.obvaza.loyalty.vaadin.utils.html.RgbColor;
import su.obvaza.loyalty.vaadin.utils.html.VerticalAlign;
import su.obvaza.viewstate.impl.cards.spel.ClientStatusService;
import su.obvaza.viewstate.impl.cards.vo.VOClient;

public class PersonalCard extends CustomComponent {

    private static final String CHECKED_PHONE = "Телефон подтвержден";
    private static final String NO_CHECKED_PHONE = "Телефон не подтвержден";
    private static final String SEND_TO_PHONE = "Разрешена отправка чека на телефон";
    private static final String CHECKED_EMAIL = "Email подтвержден";
    private static final String NO_CHECKED_EMAIL = "Email не подтвержден";
    private static final String SEND_TO_EMAIL = "Разрешена отправка чека на email";
    private static final String ALWAYS_PRINT_CHECK = "Всегда печатать чек ";
    /**
     * Raw HTML em-space entity that separates the web page from the contacts before it.
     */
    private static final String EMSP = "&emsp;";

    private final VOClient client;
    private final ClientStatusService statusLoader;
    /**
     * Status markup placed between the notes and the additional info. It is written by applyStatus
     * and by the background task in loadStatus, and read by buildContent. It starts empty, so no
     * status text appears until loadStatus runs.
     */
    private HtmlText clientStatus = new HtmlText("");

    public PersonalCard(VOClient client, ClientStatusService statusLoader) {
        this.client = client;
        this.statusLoader = statusLoader;
        // Builds the content once here so the component has something to show before any status is
        // loaded.
        buildContent();
    }

    /**
     * Shows a placeholder status right away, then replaces it with the fetched status once the
     * background fetch completes.
     */
    public void loadStatus(Card card) {
        applyStatus(new MultiDotHtmlText("Вычисление статуса"));
        // UI.getCurrent is thread-bound, so it is captured on the calling thread. With no current
        // UI, nothing is fetched and the placeholder stays.
        final UI curUI = UI.getCurrent();
        if (curUI != null) {
            // Each call creates its own single-thread executor. shutdown right after submitting
            // lets that thread end once the task finishes, without blocking the caller.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // The fetch runs off the UI thread, and the field is assigned before access so the
                // rebuild inside access picks up the new status.
                clientStatus = statusLoader.fetch(card).htmlText();
                try {
                    // access runs the rebuild under the session lock, and markAsDirtyRecursive
                    // makes the new tree reach the browser. If the UI has already been detached,
                    // access throws UIDetachedException, which is ignored.
                    curUI.access(() -> {
                        buildContent();
                        markAsDirtyRecursive();
                    });
                } catch (UIDetachedException ignored) {
                    // UI уже отсоединён, обновлять нечего
                }
            });
            executor.shutdown();
        }
    }

    public void resetStatus() {
        applyStatus(new HtmlText(""));
    }


    /**
     * Swaps the status and rebuilds synchronously on the caller's thread; used for the placeholder
     * and for reset.
     */
    private void applyStatus(HtmlText status) {
        clientStatus = status;
        buildContent();
    }

    /**
     * Creates a new layout on every call and replaces the composition root, rather than changing
     * the old one. The left cell is assembled in a fixed order: header, notes, status, additional
     * info, address, contacts, special dates.
     */
    private synchronized void buildContent() {
        VerticalLayout content = new VerticalLayout();
        content.setSizeFull();
        content.addStyleName("info-personal-panel");

        HtmlTable table = new HtmlTable(1, 2);
        // Border width 0 makes the table serve only as a layout grid.
        table.border().setWidth(0);

        StringBuilder info = new StringBuilder();
        info.append(getHeader(client));
        info.append(getNotes(client));
        if (info.length() > 0) {
            info.append("<br/>");
        }
        info.append(clientStatus.size(2).toString());
        info.append(getAdditionalInfo(client));
        if (StringUtils.isNotEmpty(client.getAddress())) {
            // The address is shown at size 2. The zip code is appended only after a non-empty
            // address, so a zip code on its own is not shown.
            info.append(new HtmlText(StringEscapeUtils.escapeHtml4(client.getAddress())).size(2).toString());
            if (StringUtils.isNotEmpty(client.getZipCode())) {
                info.append(", ").append(StringEscapeUtils.escapeHtml4(client.getZipCode()));
            }
            info.append("<br/>");
        }
        info.append(getContacts(client));
        if (info.length() > 0) {
            info.append("<br/>");
        }
        info.append(getSpecialDates(client));

        // The left cell gets width 80. The requisites cell is top-aligned so it lines up with the
        // header.
        table.cell(0, 0).setContent(info.toString()).setAlign("left").setWidth(80);
        table.cell(0, 1).setContent(getRequisites(client)).setAlign("left")
                .setVerticalAlign(VerticalAlign.TOP);

        // ContentMode.HTML renders the assembled markup; client values were escaped earlier, so
        // they appear as text.
        Label labelContent = new Label(table.toString(), ContentMode.HTML);
        labelContent.setSizeFull();
        labelContent.addStyleName("info-personal-data");

        content.addComponent(labelContent);
        setCompositionRoot(content);
        setSizeFull();
    }

    private static String getHeader(VOClient client) {
        StringBuilder header = new StringBuilder();
        // Each name part is escaped, and defaultString turns a null into "". For example, lastname
        // "Ivanov", name null and patronymic "Petrovich" give "Ivanov  Petrovich".
        header.append(
                String.format("%s %s %s",
                        defaultString(StringEscapeUtils.escapeHtml4(client.getLastname()), ""),
                        defaultString(StringEscapeUtils.escapeHtml4(client.getName()), ""),
                        defaultString(StringEscapeUtils.escapeHtml4(client.getPatronymic()), ""))
        );
        if (client.getBirthday() != null) {
            header.append(", ");
            // A new SimpleDateFormat is made per call because that class is not thread-safe. For
            // example, 5 March 1990 becomes "05.03.1990 г.р.".
            header.append(new SimpleDateFormat("dd.MM.yyyy").format(client.getBirthday()) + " г.р.");
        }
        if (header.length() > 0) {
            // Padding between the header and the notes icon, which buildContent appends right
            // after it.
            header.append("&nbsp&nbsp&nbsp");
            return new HtmlText(header.toString()).bold().italic().size(4).toString();
        } else return "";
    }

    /**
     * Joins occupation and children count with a comma. For example, "Engineer" and 3 give
     * "Engineer, 3 детей<br/>", and a count of 1 gives "1 ребенок". A null, zero or negative count
     * adds nothing.
     */
    private static String getAdditionalInfo(VOClient client) {
        StringBuilder additionalInfo = new StringBuilder();
        if (StringUtils.isNotEmpty(client.getOccupation())) {
            additionalInfo.append(StringEscapeUtils.escapeHtml4(client.getOccupation()));
        }
        if (client.getChildrenCount() != null && client.getChildrenCount().signum() > 0) {
            int childCount = client.getChildrenCount().intValue();
            String childText = childCount == 1 ? "1 ребенок" : childCount + " детей";
            additionalInfo.append((additionalInfo.length() > 0 ? ", " : "") + childText);
        }
        if (additionalInfo.length() > 0) {
            additionalInfo.append("<br/>");
        }
        return new HtmlText(additionalInfo.toString()).size(2).toString();
    }

    /**
     * Assembles the phone block, email block, print icon and web page in that order, and always
     * ends with a line break, even when every field is empty.
     */
    private static String getContacts(VOClient client) {
        StringBuilder contacts = new StringBuilder();
        if (isNotEmpty(client.getPhoneNumber())) {
            contacts.append(getHtmlIcon(FontAwesome.MOBILE_PHONE, RgbColor.aqua(), 20));
            contacts.append(" ");
            contacts.append(new HtmlText(StringEscapeUtils.escapeHtml4(client.getPhoneNumber())).size(2).toString());
            if (client.isPhoneChecked()) {
                contacts.append(wrapTooltip(getHtmlIcon(FontAwesome.CHECK, RgbColor.green(), 15),
                        CHECKED_PHONE));
            } else {
                contacts.append(wrapTooltip(getHtmlIcon(FontAwesome.CLOSE, RgbColor.red(), 15),
                        NO_CHECKED_PHONE));
            }

            if (client.isSendToPhone()) {
                contacts.append(wrapTooltip(getHtmlIcon(FontAwesome.PAPER_PLANE, RgbColor.green(), 15),
                        SEND_TO_PHONE));
            }
        }

        if (isNotEmpty(client.getEmail())) {
            contacts.append(" ");
            contacts.append(getHtmlIcon(FontAwesome.ENVELOPE, RgbColor.aqua(), 15));
            contacts.append(" ");
            contacts.append(new HtmlText(StringEscapeUtils.escapeHtml4(client.getEmail())).size(2).toString());
            contacts.append(" ");
            String emailChecked;
            if (client.isEmailChecked()) {
                emailChecked = wrapTooltip(getHtmlIcon(FontAwesome.CHECK, RgbColor.green(), 15),
                        CHECKED_EMAIL);
            } else {
                emailChecked = wrapTooltip(getHtmlIcon(FontAwesome.CLOSE, RgbColor.red(), 15),
                        NO_CHECKED_EMAIL);
            }
            contacts.append(emailChecked);

            if (client.isSendToEmail()) {
                contacts.append(wrapTooltip(getHtmlIcon(FontAwesome.PAPER_PLANE, RgbColor.green(), 15),
                        SEND_TO_EMAIL));
            }
        }

        // The always-print icon appears only when at least one contact channel (phone or email)
        // was shown.
        if ((isNotEmpty(client.getPhoneNumber()) || isNotEmpty(client.getEmail()))) {

            if (client.isAlwaysPrintCheck()) {
                contacts.append(" ");
                contacts.append(wrapTooltip(getHtmlIcon(FontAwesome.PRINT, RgbColor.red(), 15),
                        ALWAYS_PRINT_CHECK));
            }
        }
        if (isNotEmpty(client.getWebPage())) {
            StringBuilder address = new StringBuilder();
            address.append(getHtmlIcon(FontAwesome.GLOBE, RgbColor.aqua(), 16));
            address.append(" ");
            String webPage = StringEscapeUtils.escapeHtml4(client.getWebPage());
            // Only values that pass isWebLink become clickable; any other value is shown as plain
            // styled text.
            if (isWebLink(client.getWebPage())) {
                address.append(new HtmlText(webPage)
                        .size(2).link(webPage).italic().color(RgbColor.blue()).toString());
            } else {
                address.append(new HtmlText(webPage)
                        .size(2).italic().color(RgbColor.blue()).toString());
            }
            contacts.append(EMSP);
            contacts.append(address);
        }
        contacts.append("<br/>");
        return contacts.toString();
    }

    private static boolean isWebLink(String url) {
        String value = url.trim().toLowerCase(Locale.ROOT);
        return value.indexOf(':') < 0 || value.startsWith("http://") || value.startsWith("https://");
    }

    /**
     * Each non-empty requisite becomes its own line. A trailing break is added only if at least
     * one line was produced.
     */
    private static String getRequisites(VOClient client) {
        StringBuilder documents = new StringBuilder();
        documents.append(concatIsValueNotEmpty("Документ", client.getDocument()));
        documents.append(concatIsValueNotEmpty("ИНН", client.getInn()));
        documents.append(concatIsValueNotEmpty("ОКПО", client.getOkpo()));
        documents.append(concatIsValueNotEmpty("ОКПД", client.getOkpd()));

        if (documents.length() > 0) {
            documents.append("<br/>");
        }
        return documents.toString();
    }

    /**
     * Adds one line per special date that has a name or a date. A trailing break is added only if
     * any line was produced.
     */
    private static String getSpecialDates(VOClient client) {
        StringBuilder dates = new StringBuilder();
        dates.append(specialDateRepresentation(client.getSpecialDate1Name(), client.getSpecialDate1(),
                "Специальная дата 1"));
        dates.append(specialDateRepresentation(client.getSpecialDate2Name(), client.getSpecialDate2(),
                "Специальная дата 2"));
        dates.append(specialDateRepresentation(client.getSpecialDate3Name(), client.getSpecialDate3(),
                "Специальная дата 3"));
        if (dates.length() > 0) {
            dates.append("<br/>");
        }
        return dates.toString();
    }

    /**
     * Returns "" for a null or empty value, so that requisite line is left out entirely. Otherwise
     * the escaped value is passed with 20 to HtmlFixedText and prefixed with its label.
     */
    private static String concatIsValueNotEmpty(String description, String value) {
        if (StringUtils.isNotEmpty(value)) {
            HtmlText fixedValue = new HtmlFixedText(StringEscapeUtils.escapeHtml4(value), 20).size(2);
            return new HtmlText(description + ": " + fixedValue.toString() + "<br/>")
                    .size(2).toString();
        } else {
            return "";
        }
    }

    /**
     * Returns "" when both name and date are missing. A missing name falls back to
     * nameSubstitution, and a missing date shows "Не задано". For example, a null name with 1
     * January 2000 gives "Специальная дата 1: 01.01.2000<br/>".
     */
    private static String specialDateRepresentation(String name, Date date, String nameSubstitution) {
        if (StringUtils.isEmpty(name) && date == null) {
            return "";
        }

        String namePresentation = StringUtils.isEmpty(name) ? nameSubstitution : StringEscapeUtils.escapeHtml4(name);
        String datePresentation;
        if (date == null) {
            datePresentation = "Не задано";
        } else {
            datePresentation = new SimpleDateFormat("dd.MM.yyyy").format(date);
        }
        return new HtmlText(namePresentation + ": " + datePresentation + "<br/>")
                .size(2).toString();
    }

    /**
     * The note text is not written inline. It appears only as the escaped tooltip of an icon, and
     * an empty note adds nothing.
     */
    private static String getNotes(VOClient client) {
        final String notes;
        if (isNotEmpty(client.getText())) {
            notes = wrapTooltip(getHtmlIcon(FontAwesome.STICKY_NOTE, RgbColor.aqua(), 17),
                    StringEscapeUtils.escapeHtml4(client.getText()));
        } else {
            notes = "";
        }
        return notes;
    }
}
