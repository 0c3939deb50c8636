/*
 * Supplies a campaign list screen with helpers that fetch, re-read and lock-check loyalty
 * campaigns, and that render campaign details as Vaadin HTML labels. The injected APIs serve lock
 * lookups, draft lookups by filter, composite campaign reads and coupon format names, while
 * callers pass in the campaign API and the layouts to fill. Status changes go through
 * changeStatusCampaign, which first calls isCampaignBlock so that a locked campaign gets a lock
 * notification and is left unchanged. The show methods only append labels to a caller-supplied
 * CssLayout and never clear it, so a caller refreshing a view must empty the layout first. Shop
 * tag helpers merge and rename group label lists in place.
 */
package su.obvaza.viewstate.impl;

import com.rits.cloning.Cloner;
import com.vaadin.server.Page;
import com.vaadin.server.WebBrowser;
import com.vaadin.shared.Position;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.util.HierarchicalContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

import su.obvaza.loyalty.api.CampaignStateChangerApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICompositeCampaignApi;
import su.obvaza.loyalty.api.ICouponFormatApi;
import su.obvaza.loyalty.api.IFilterAwareCampaignApi;
import su.obvaza.loyalty.api.exceptions.ChangeStateCatalogException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignFilter;
import su.obvaza.loyalty.api.models.CampaignLock;
import su.obvaza.loyalty.api.models.CampaignLockInfo;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.CampaignResultCoupon;
import su.obvaza.loyalty.api.models.CampaignResultKitObject;
import su.obvaza.loyalty.api.models.CampaignResultPositionNotification;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.CompositeCampaign;
import su.obvaza.loyalty.api.models.CouponFormat;
import su.obvaza.loyalty.api.models.DummyCompositeCampaign;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.discountcampaignstatistics.DiscountCampaignStatistics;
import su.obvaza.loyalty.api.models.utils.CampaignUtils;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.utils.DateLocalizator;

/**
 * Spring bean with default singleton scope that keeps no per-user fields; user and page context
 * are read at call time from SessionService and Page.getCurrent().
 */
@Service
public class LoyaltyTableService {
    private static final Logger log = LoggerFactory.getLogger(LoyaltyTableService.class);

    @Autowired
    @Lazy
    protected ICompositeCampaignApi compositeCampaignApi;
    @Autowired
    private ICampaignLockApi campaignLockApi;
    @Autowired
    private IFilterAwareCampaignApi filterAwareCampaignApi;
    @Autowired
    private ICouponFormatApi couponFormatApi;

    /**
     * Builds the client description stored with a campaign lock. Outside a Vaadin request there is
     * no current Page, and all four fields stay null. Inside one, a browser or system that no
     * check matches is recorded as "unknown". Each chain stops at the first true check, so when
     * several flags are set the order of the checks decides the name.
     */
    CampaignLockInfo getCurrentCampaignInfo() {
        String ipAddress = null;
        String browserName = null;
        String browserVersion = null;
        String os = null;
        Page page = Page.getCurrent();
        if (page != null) {
            browserName = "unknown";
            WebBrowser browser = Page.getCurrent().getWebBrowser();
            ipAddress = browser.getAddress();
            if (browser.isOpera()) {
                browserName = "Opera";
            } else if (browser.isSafari()) {
                browserName = "Apple Safari";
            } else if (browser.isChrome()) {
                browserName = "Google Chrome";
            } else if (browser.isIE()) {
                browserName = "Internet Explorer";
            } else if (browser.isFirefox()) {
                browserName = "Mozilla Firefox";
            } else if (browser.isEdge()) {
                browserName = "Microsoft Edge";
            }
            // Joins major and minor with a dot, so major 91 and minor 0 give "91.0".
            browserVersion = browser.getBrowserMajorVersion() + "." + browser.getBrowserMinorVersion();

            os = "unknown";
            // Linux is tested before Android, so a client that reports both flags is recorded as
            // Linux.
            if (browser.isLinux()) {
                os = "Linux";
            } else if (browser.isAndroid()) {
                os = "Android";
            } else if (browser.isIOS()) {
                os = "IOS";
            } else if (browser.isMacOSX()) {
                os = "MacOSX";
            } else if (browser.isWindows()) {
                os = "Windows";
            }
        }

        CampaignLockInfo campaignLockInfo = new CampaignLockInfo();
        campaignLockInfo.setOs(os);
        campaignLockInfo.setBrowserName(browserName);
        campaignLockInfo.setIpAddress(ipAddress);
        campaignLockInfo.setBrowserVersion(browserVersion);
        return campaignLockInfo;
    }

    /**
     * Merges shopGroupLabels into extendableTagList in place and returns what changed. A true
     * value marks a group that was missing and has been added; a false value marks an existing
     * group that gained labels. Groups are matched by ShopGroupLabel equals through contains and
     * indexOf. With mergeWidthTags false, missing groups are added without labels and existing
     * groups are left alone. Null or empty input returns an empty map and leaves the list
     * untouched.
     */
    public Map<ShopGroupLabel, Boolean> mergeTagsGroup(List<ShopGroupLabel> extendableTagList, boolean mergeWidthTags, List<ShopGroupLabel> shopGroupLabels) {
        Map<ShopGroupLabel, Boolean> difGroups = new HashMap<>();
        if (!CollectionUtils.isEmpty(shopGroupLabels)) {
            Cloner cloner = new Cloner();
            for (ShopGroupLabel campaignGroupLabel : shopGroupLabels) {
                boolean findDeleted = false;
                if (extendableTagList.contains(campaignGroupLabel)) {
                    if (mergeWidthTags) {
                        // indexOf returns the first equal element, and it is that list element
                        // whose labels get extended.
                        int index = extendableTagList.indexOf(campaignGroupLabel);
                        ShopGroupLabel groupLabel = extendableTagList.get(index);
                        // dif starts with only id, name and cluster id and collects just the
                        // labels added in this pass.
                        ShopGroupLabel dif = new ShopGroupLabel(groupLabel.getId(), groupLabel.getName(), groupLabel.getClusterId());
                        for (ShopLabel campaignShopLabel : campaignGroupLabel.getLabels()) {
                            // A group whose labels are null gets nothing added. Each campaign
                            // label not already in the group is added both to the group and to
                            // dif.
                            if (groupLabel.getLabels() != null && !groupLabel.getLabels().contains(campaignShopLabel)) {
                                groupLabel.addLabel(campaignShopLabel);
                                dif.addLabel(campaignShopLabel);
                                // Set once any label is added, so only groups that actually
                                // changed appear in the result with false.
                                findDeleted = true;
                            }
                        }
                        if (findDeleted)
                            difGroups.put(dif, false);
                    }
                } else {
                    ShopGroupLabel groupLabel = new ShopGroupLabel(campaignGroupLabel.getId(), campaignGroupLabel.getName(), campaignGroupLabel.getClusterId());
                    // The map gets a deep copy taken before labels are copied in below, so a true
                    // entry holds only id, name and cluster id, while the list's copy may receive
                    // the labels.
                    difGroups.put(cloner.deepClone(groupLabel), true);
                    extendableTagList.add(groupLabel);
                    if (mergeWidthTags) {
                        groupLabel.getLabels().addAll(campaignGroupLabel.getLabels());
                    }
                }
            }
        }
        return difGroups;
    }

    /**
     * Unions two lists keyed by group id. For a shared id the campaign entry replaces the
     * csShopGroupLabel entry because it is put second. Example: cs [A1, B1] and campaign [B2, C2]
     * give A1, B2 and C2. Result order follows HashMap iteration, not input order, and equal ids
     * within one list collapse to the last entry.
     */
    public List<ShopGroupLabel> mergeShopGroupLabel(List<ShopGroupLabel> csShopGroupLabel, List<ShopGroupLabel> campaignShopGroupLabels) {
        Map<String, ShopGroupLabel> groupLabelMap = new HashMap<>();
        for (ShopGroupLabel shopGroupLabel : csShopGroupLabel) {
            groupLabelMap.put(shopGroupLabel.getId(), shopGroupLabel);
        }
        for (ShopGroupLabel shopGroupLabel : campaignShopGroupLabels) {
            groupLabelMap.put(shopGroupLabel.getId(), shopGroupLabel);
        }
        List<ShopGroupLabel> shopGroupLabels = new ArrayList<>();
        shopGroupLabels.addAll(groupLabelMap.values());
        return shopGroupLabels;
    }

    /**
     * Renames labels in place using names from shopLabelsCS, matched by ShopLabel equals. A label
     * with no match, or whose match has a null name, keeps its name, and groups with null labels
     * are skipped. Each lookup is a linear contains followed by indexOf, so cost grows with the
     * number of labels times the list size.
     */
    public void updateNameShopLabel(List<ShopGroupLabel> shopGroupLabels, List<ShopLabel> shopLabelsCS) {
        for (ShopGroupLabel groupLabel : shopGroupLabels) {
            if (groupLabel.getLabels() != null) {
                for (ShopLabel label : groupLabel.getLabels()) {
                    String lblName = null;
                    if (shopLabelsCS.contains(label)) {
                        ShopLabel shopLabel = shopLabelsCS.get(shopLabelsCS.indexOf(label));
                        lblName = shopLabel.getName();
                    }
                    if (lblName != null)
                        label.setName(lblName);
                }
            }
        }
    }

    /**
     * Returns true only after the API accepts the change, and only then updates the local object's
     * state as well. A null campaign or an existing lock returns false without calling the API. A
     * non-null error string is shown as an error notification and a ChangeStateCatalogException as
     * a tray notification; both return false. Other exceptions propagate to the caller.
     */
    public boolean changeStatusCampaign(CampaignStateChangerApi campaignStateChangeApi, Campaign syncedCampaign, CampaignState state) {
        if (syncedCampaign == null)
            return false;
        // isCampaignBlock shows its own notification, so a blocked change needs no further message
        // here.
        if (isCampaignBlock(syncedCampaign)) return false;
        try {
            String error = campaignStateChangeApi.changeStatus(syncedCampaign, state, SessionService.getUser());
            if (error != null) {
                Notification.show("", error, Notification.Type.ERROR_MESSAGE);
                return false;
            }
            // Set only after the API reports no error, so the in-memory campaign is not marked
            // with a state that was refused.
            syncedCampaign.setState(state);
            return true;
        } catch (ChangeStateCatalogException e) {
            Notification.show("Выбран шаблон результата с каталогом. Произошла ошибка выгрузки каталогов.",
                    Notification.Type.TRAY_NOTIFICATION);
            return false;
        }
    }

    /**
     * Any lock on the campaign id counts, including one held by the current user, because no user
     * comparison is made. When a lock exists, its details are shown on the current Page as a side
     * effect. Requires a non-null campaign.
     */
    public boolean isCampaignBlock(Campaign campaign) {
        CampaignLock campaignLock = campaignLockApi.getLockCampaign(campaign.getId());
        if (campaignLock != null)
            getNotificationCampaignLock(campaignLock).show(Page.getCurrent());
        return campaignLock != null;
    }

    /**
     * Builds an HTML tray notification from the lock's user uid and client fields. The lock info
     * and its time must be non-null, or the formatting throws. HTML content is enabled below so
     * that the tags render as formatting.
     */
    Notification getNotificationCampaignLock(CampaignLock campaignLock) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe and this
        // bean is shared. The month is not padded: day 5, month 3 at 14:07:09 gives "05-3-", then
        // the four-digit year, then " 14:07:09".
        SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy HH:mm:ss");
        String date = sdf.format(campaignLock.getCampaignLockInfo().getTime());

        StringBuilder builder = new StringBuilder();
        builder.append("<b>Нельзя редактировать/удалять акцию или менять статус, одновременно с пользователем <i>'")
                .append(campaignLock.getUserUid()).append("'</i>.</b> <br/>")
                .append("<b>Операционная система: <i>").append(campaignLock.getCampaignLockInfo().getOs()).append("</i></b><br/>")
                .append("<b>Браузер заблокировшего акцию: <i>").append(campaignLock.getCampaignLockInfo().getBrowserName())
                .append(" ").append(campaignLock.getCampaignLockInfo().getBrowserVersion()).append("</i></b><br/>")
                .append("<b>Ip-адрес заблокировшего акцию: <i>").append(campaignLock.getCampaignLockInfo().getIpAddress()).append("</i> </b><br/>")
                .append("<b>Время блокировки акции: <i>").append(date).append("</i></b>");
        Notification notification = new Notification("Акция заблокирована",
                builder.toString(),
                Notification.Type.TRAY_NOTIFICATION);
        // Stays for 20000 ms in the middle of the page instead of using the tray default.
        notification.setDelayMsec(20000);
        notification.setPosition(Position.MIDDLE_CENTER);
        notification.setHtmlContentAllowed(true);

        return notification;
    }

    /**
     * Re-reads a campaign from storage and returns the fresh copy only if it equals the one passed
     * in; otherwise returns null. Composite campaigns are read through the composite API and
     * wrapped in a DummyCompositeCampaign that carries only the composite name and id, so the
     * match depends on Campaign equals applied to that partial object. A null campaign is returned
     * as null.
     */
    public Campaign syncCampaignState(ICampaignMongoBaseApi campaignApi, Campaign campaign) {
        if (ObjectUtils.isEmpty(campaign))
            return campaign;
        Campaign newLoadedCampaign = null;
        Campaign campaignBD = null;
        if (campaign.getCampaignType() != Campaign.CampaignType.COMPOSITE) {
            campaignBD = campaignApi.getCampaign(campaign.getId());
        } else {
            CompositeCampaign compositeCampaign = compositeCampaignApi.getCompositeCampaignById(campaign.getId());
            if (compositeCampaign != null) {
                campaignBD = new DummyCompositeCampaign(compositeCampaign.getCompositeName());
                campaignBD.setId(compositeCampaign.getId());
            }
        }
        // When nothing was found, campaignBD is null and equals yields false, which leads to the
        // null return below.
        if (campaign.equals(campaignBD))
            newLoadedCampaign = campaignBD;

        if (newLoadedCampaign == null) {
            log.debug("Selected campaign is not contained by datasource.");
            return null;
        }
        return newLoadedCampaign;
    }

    /**
     * A null or empty id returns null without calling the API.
     */
    public Campaign getCampaign(ICampaignMongoBaseApi campaignApi, String campaignId) {
        if (StringUtils.isEmpty(campaignId)) {
            return null;
        }

        return campaignApi.getCampaign(campaignId);
    }

    //создание строк с временными ограниями
    private static List<Label> createTimeDays(Campaign selectedCampaign) {
        // Returns exactly two labels: the time-of-day label first, then one weekday label.
        List<Label> timeDayLables = new ArrayList<>();
        //дато - временные промежутки
        Label dtl = new Label();
        dtl.setContentMode(ContentMode.HTML);
        dtl.addStyleName("timeDayLabel");
        dtl.setWidth("100%");
        String timeLimits = CampaignUtils.getTimeLimitsAsString(selectedCampaign.getMultipleTimeLimits());
        // An empty string from CampaignUtils means there are no time windows, and a fixed
        // round-the-clock text is shown instead.
        if (!"".equals(timeLimits)) {
            dtl.setValue("Время действия акции: <b>" + timeLimits + "</b>");
        } else {
            dtl.setValue("Время действия акции: <b>Круглосуточно</b>");
        }
        timeDayLables.add(dtl);

        // A null list and an empty list render the same any-day text; only the null branch also
        // sets the label to full width.
        if (selectedCampaign.getWeekDayLimit() != null) {
            if (!selectedCampaign.getWeekDayLimit().isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Дни недели: ");
                String separator = "";
                // Each day number is looked up in LoyaltyConstants.WEEK_DAYS. The separator is
                // empty before the first entry, so [1, 3] gives two bold names joined by ", ".
                for (Integer dayNum : selectedCampaign.getWeekDayLimit()) {
                    sb.append(separator);
                    sb.append("<b>").append(LoyaltyConstants.WEEK_DAYS.get(dayNum)).append("</b>");
                    separator = ", ";
                }
                Label lbl = new Label(sb.toString(), ContentMode.HTML);
                lbl.addStyleName("weekDayLbl");
                timeDayLables.add(lbl);
            } else {
                Label lbl = new Label("<b>В любой день</b>", ContentMode.HTML);
                lbl.addStyleName("weekDayLbl");
                timeDayLables.add(lbl);
            }

        } else {
            Label lbl = new Label("<b>В любой день</b>", ContentMode.HTML);
            lbl.addStyleName("weekDayLbl");
            lbl.setWidth("100%");
            timeDayLables.add(lbl);
        }
        return timeDayLables;
    }


    //отображать список тегов (группы + теги)
    public void showTagsGroup(CssLayout layout, List<ShopGroupLabel> groupLabels) {
        // Adds one label per group: the group name and a colon, followed by the no-restriction
        // text when labels are null, or by the label names joined with commas. A label with a
        // blank name falls back to its code, shown in italics inside escaped angle brackets, so
        // code 42 renders as <42>. An empty label list leaves just the name and the colon.
        for (ShopGroupLabel groupLabel : groupLabels) {
            StringBuilder sb = new StringBuilder();
            sb.append(groupLabel.getName()).append(" : ");

            if (groupLabel.getLabels() == null)
                sb.append("<b>без ограничений</b>");
            else {
                for (int k = 0; k < groupLabel.getLabels().size(); k++) {
                    if (k > 0)
                        sb.append(", ");
                    String lblName = groupLabel.getLabels().get(k).getName();
                    String lblCode = groupLabel.getLabels().get(k).getCode();
                    lblCode = "<i>&lt;" + lblCode + "&gt;</i>";
                    sb.append("<b>");
                    if (lblName == null || org.apache.commons.lang3.StringUtils.isBlank(lblName))
                        sb.append(lblCode);
                    else
                        sb.append(lblName);
                    sb.append("<b>");
                }
            }
            Label areaLabel = new Label(sb.toString(), ContentMode.HTML);
            areaLabel.setWidth("100%");
            areaLabel.addStyleName("itemTagLbl");
            layout.addComponent(areaLabel);
        }
    }

    /**
     * Adds the date range label, then the two labels from createTimeDays, in that order. With only
     * a begin date the text has just the " c" part, and with only an end date just the " по" part.
     * With neither, one open-ended text is shown.
     */
    public void showTimeLimit(CssLayout timeLimitArea, Campaign campaign) {
        StringBuilder dateIntevalStr = new StringBuilder();
        if (campaign.getBegin() == null && campaign.getEnd() == null) {
            dateIntevalStr.append("Действует: <b>Бессрочно</b>");
        } else {
            dateIntevalStr.append("Действует:");
            if (campaign.getBegin() != null) {
                dateIntevalStr.append(" c ").append("<b>").append(DateLocalizator.getRusDate(campaign.getBegin())).append("</b>");
            }
            if (campaign.getEnd() != null) {
                dateIntevalStr.append(" по ").append("<b>").append(DateLocalizator.getRusDate(campaign.getEnd())).append("</b>");
            }
        }
        Label infoDateTerms = new Label(dateIntevalStr.toString(), ContentMode.HTML);
        infoDateTerms.addStyleName("campaignDatesLbl");
        infoDateTerms.setWidth("100%");
        //показываем время и дни действия
        List<Label> timeDayLables = createTimeDays(campaign);
        timeLimitArea.addComponent(infoDateTerms);
        for (Label i : timeDayLables)
            timeLimitArea.addComponent(i);
    }

    /**
     * Shows at most three condition descriptions, then one summary label with the number left
     * over. Example: with five conditions, indexes 0 to 2 are shown, then at k = 3 the label shows
     * 5 - 3 = 2 and the loop stops. Exactly three conditions are all shown with no summary.
     * getConditions() must be non-null.
     */
    public void showCondition(CssLayout conditionArea, Campaign campaign) {
        for (int k = 0; k < campaign.getConditions().size(); k++) {
            if (k <= 2) {
                Label lbl = new Label("<b>"+campaign.getConditions().get(k).getDescription()+"</b>", ContentMode.HTML);
                lbl.setWidth("100%");
                lbl.addStyleName("itemConditionLbl");
                conditionArea.addComponent(lbl);
            } else {
                Label lbl = new Label("<b>И еще " + (campaign.getConditions().size() - k) + "</b>", ContentMode.HTML);
                lbl.addStyleName("itemConditions");
                lbl.setWidth("100%");
                conditionArea.addComponent(lbl);
                break;
            }
        }
        // Checked after the loop, which adds nothing for an empty list.
        if (campaign.getConditions().isEmpty()) {
            Label lbl = new Label("<b>Условий нет</b>", ContentMode.HTML);
            lbl.setWidth("100%");
            conditionArea.addComponent(lbl);
            lbl.addStyleName("itemConditionLbl");
        }
    }

    /**
     * Adds a heading, then for each result a bold name label followed by labels specific to its
     * type. COUPON gets the coupon format name and KIT_OBJECT gets its limit and flags. For
     * POSITION_NOTIFICATION, colour swatches are appended to the name. Only MESSAGEREPORT names
     * pass through escapingdHtmlTags. An empty result list adds a single no-results label.
     * getResults() must be non-null.
     */
    public void showResults(CssLayout resultArea, Campaign campaign) {
        if (campaign.getResults().isEmpty()) {
            Label noResult = new Label("<b>Результатов нет</b>", ContentMode.HTML);
            noResult.setWidth("100%");
            noResult.addStyleName("itemResultLbl");
            resultArea.addComponent(noResult);
        } else {
            Label res = new Label("Результат: ");
            res.setWidth("100%");
            resultArea.addComponent(res);

            for (CampaignResult campaignResult : campaign.getResults()) {
                String nameResult = campaignResult.getName();
                if (campaignResult.getType() == CampaignResult.ResultType.MESSAGEREPORT) {
                    nameResult = escapingdHtmlTags(nameResult);
                }

                if (campaignResult.getType() == CampaignResult.ResultType.POSITION_NOTIFICATION) {
                    // The casts rely on each result type value belonging to the matching subclass.
                    String textColor = ((CampaignResultPositionNotification) campaignResult).getTextColor();
                    // Each colour is shown as a small swatch followed by the raw value, for
                    // example "#ff0000".
                    nameResult += "<br/>Цвет текста: " + getColoredInlineBlock(textColor) + " " + textColor;
                    String backgroundColor = ((CampaignResultPositionNotification) campaignResult).getBackgroundColor();
                    nameResult += "<br/>Цвет бейджа: " + getColoredInlineBlock(backgroundColor) + " " + backgroundColor;
                }

                Label result = new Label("<b>" + nameResult + "</b>", ContentMode.HTML);
                result.addStyleName("itemResultLbl");
                result.setWidth("100%");
                resultArea.addComponent(result);
                if (campaignResult.getType() == CampaignResult.ResultType.COUPON) {
                    String idXml = ((CampaignResultCoupon) campaignResult).getXmlTemplateId();
                    Label label = new Label();
                    label.setContentMode(ContentMode.HTML);
                    label.setWidth("100%");
                    CouponFormat couponFormat = null;
                    // A null template id skips the lookup. A null id and a format that cannot be
                    // found both show the unknown-format text.
                    if (idXml != null) {
                        couponFormat = couponFormatApi.getCouponFormatById(idXml);
                    }
                    if (couponFormat != null) {
                        label.setValue("<b>Формат печати купона: </b>" + couponFormat.getName());
                    } else {
                        label.setValue("Неизвестен формат печати купона.");
                    }
                    resultArea.addComponent(label);
                }
                if (campaignResult.getType() == CampaignResult.ResultType.KIT_OBJECT) {
                    Label maxKit = new Label();
                    maxKit.setWidth("100%");
                    maxKit.setContentMode(ContentMode.HTML);
                    StringBuilder builder = new StringBuilder();
                    builder.append("<b> Максимальное количество наборов: ");
                    CampaignResultKitObject kitObject = (CampaignResultKitObject) campaignResult;
                    // The max count is printed only when it is specified and non-null, so 3 gives
                    // ": 3"; otherwise the unlimited text is used.
                    if (!kitObject.isMaxTimesNotSpecified() && kitObject.getMaxtimes() != null)
                        builder.append(((CampaignResultKitObject) campaignResult).getMaxtimes());
                    else
                        builder.append("не ограничено");
                    builder.append("</b>");
                    // Boolean.TRUE.equals treats a null flag as false, so only an explicit true
                    // adds the line.
                    if (Boolean.TRUE.equals(kitObject.getByTmc()))
                        builder.append("<br><b>Воздействие применяется по каждому товару отдельно<b>");
                    if (Boolean.TRUE.equals(kitObject.getCartesian()))
                        builder.append("<br><b>Из каждой части набора будет выбран только один товар по коду<b>");
                    if (Boolean.TRUE.equals(kitObject.getDistributeByCheck()))
                        builder.append("<br><b>Распределение по всем позициям в чеке скидки на набор<b>");

                    maxKit.setValue(builder.toString());
                    resultArea.addComponent(maxKit);
                }
            }
        }
    }

    /**
     * Returns an inline 1.2em square div filled with the given CSS colour and drawn with a black
     * border.
     */
    private static String getColoredInlineBlock(String backgroundColor) {
        return "<div style=\"background-color:" + backgroundColor + "; width: 1.2em; height: 1.2em; display: inline-block; vertical-align: middle; border: 1px black solid;\"></div>";
    }

    /**
     * Adds all six statistics labels in one addComponents call, keeping the order of the list.
     */
    public void showDiscountCampaignStatistics(CssLayout discountStatisticsArea, DiscountCampaignStatistics discountCampaignStatistics) {
        discountStatisticsArea.addComponents(getDiscountStatisticsLabels(discountCampaignStatistics).toArray(new Label[0]));
    }

    /**
     * The two document counts show an empty value when null. The other four values are appended
     * through string concatenation exactly as returned.
     */
    private static List<Label> getDiscountStatisticsLabels(DiscountCampaignStatistics discountCampaignStatistics){
        Label documentAmountStr = new Label("<b>Всего чеков: </b>" + (discountCampaignStatistics.getDocumentAmount() != null ? discountCampaignStatistics.getDocumentAmount() : ""), ContentMode.HTML);
        documentAmountStr.setWidth("100%");
        Label averageDocumentAmountStr = new Label("<b>Среднее кол-во чеков в день: </b>" + (discountCampaignStatistics.getAverageDocumentAmount() != null ? discountCampaignStatistics.getAverageDocumentAmount() : ""), ContentMode.HTML);
        averageDocumentAmountStr.setWidth("100%");
        Label averageDocumentSumStr = new Label("<b>Средний чек, руб: </b>" + discountCampaignStatistics.getAverageDocumentSum(), ContentMode.HTML);
        averageDocumentSumStr.setWidth("100%");
        Label documentSharePercentStr = new Label("<b>Доля чеков, %: </b>" + discountCampaignStatistics.getDocumentSharePercent(), ContentMode.HTML);
        documentSharePercentStr.setWidth("100%");
        Label totalDiscountSumStr = new Label("<b>Всего сумма скидки, руб: </b>" + discountCampaignStatistics.getTotalDiscountSum(), ContentMode.HTML);
        totalDiscountSumStr.setWidth("100%");
        Label documentDiscountSumStr = new Label("<b>Средняя сумма скидки на чек, руб: </b>" + discountCampaignStatistics.getDocumentDiscountSum(), ContentMode.HTML);
        documentDiscountSumStr.setWidth("100%");
        return Arrays.asList(documentAmountStr, averageDocumentAmountStr, averageDocumentSumStr, documentSharePercentStr, totalDiscountSumStr, documentDiscountSumStr);
    }

    /**
     * Finds the draft whose parent is campaignId, limited to the collections in campaignFilter; no
     * other filter fields are copied. A null or empty id returns null before campaignFilter is
     * read.
     */
    public Campaign getDraft(String campaignId, CampaignFilter campaignFilter) {
        if (StringUtils.isEmpty(campaignId))
            return null;

        // A fresh filter is built, so the caller's filter is not modified.
        CampaignFilter filter = new CampaignFilter();
        filter.setParentId(campaignId);
        filter.getCollections().addAll(campaignFilter.getCollections());

        return filterAwareCampaignApi.getDraft(filter);

    }


    /**
     * Uses the same filter as getDraft but has no empty-id check, so a null id is passed to the
     * API as the parent id.
     */
    public boolean existDraft(String campaignId, CampaignFilter campaignFilter) {
        CampaignFilter filter = new CampaignFilter();
        filter.setParentId(campaignId);
        filter.getCollections().addAll(campaignFilter.getCollections());

        return filterAwareCampaignApi.existDraft(filter);
    }

    /**
     * Walks the roots and each root's children in order. When a root matches syncedCampaign, it
     * returns the next root. When a child matches, it returns the root after that child's parent.
     * If no later root exists, or nothing matches, it returns the last item visited before
     * stopping. Example: roots A (children a1, a2) and B. A gives B, a2 gives B, and B gives a2.
     * If A is the only root, a1 gives A. An empty container returns null.
     */
    Campaign getNewSelectObject(Campaign syncedCampaign, HierarchicalContainer container) {
        Campaign usedCampaign = null;
        boolean find = false;
        // Item ids are cast to Campaign; a container holding other id types fails with
        // ClassCastException when next() is called.
        Iterator<Campaign> rootIterator = (Iterator<Campaign>) container.rootItemIds().iterator();
        while (rootIterator.hasNext()) {
            Campaign currentObject = rootIterator.next();
            if (currentObject.equals(syncedCampaign) || find) {
                if (rootIterator.hasNext())
                    usedCampaign = rootIterator.next();
                break;
            }
            usedCampaign = currentObject;
            boolean hasChildren = container.hasChildren(currentObject);
            if (hasChildren) {
                Iterator<Campaign> childIterator = (Iterator<Campaign>) container.getChildren(currentObject).iterator();
                while (childIterator.hasNext()) {
                    Campaign childrenObject = childIterator.next();
                    if (childrenObject.equals(syncedCampaign)) {
                        if (rootIterator.hasNext()) {
                            usedCampaign = rootIterator.next();
                            find = true;
                        }
                        break;
                    }
                    usedCampaign = childrenObject;
                }
                if (find)
                    break;
            }
        }
        return usedCampaign;
    }

    /**
     * Replaces < and > with numeric character references, so "<b>" becomes "&#60;b&#62;". Null
     * input throws NullPointerException.
     */
    private String escapingdHtmlTags(String htmlText) {
        return htmlText.replace("<", "&#60;").replace(">", "&#62;");
    }
}
