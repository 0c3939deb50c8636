/*
 * Edits a campaign's time limits in a window that holds rows of start and end time pickers and one
 * toggle button per WeekDaysShort value. claraReadyPhase builds the day toggles and wires the
 * buttons once the template is bound. open then rebuilds the interval rows from the given limits,
 * presses the toggles for the given day numbers and shows the window. Save reads the rows back as
 * "HH:mm" strings and the pressed toggles as day numbers, and passes both to the callback; cancel
 * closes the window and calls exit. The row layout, the day toggles and both result lists are
 * fields shared by these handlers across calls.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.gwt.components.tableextensions.TimePicker;
import su.obvaza.gwt.components.tableextensions.ToggleButton;
import su.obvaza.loyalty.api.models.CampaignTimeLimit;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants.WeekDaysShort;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

/**
 * Session scope gives each HTTP session its own instance, so the fields below carry one user's
 * dialog state from one open call to the next.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "time-limit-window.xml")
public class TimeLimitWindow implements ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(TimeLimitWindow.class);

    /**
     * Receives save and exit notifications; it must be set before the save or cancel button is
     * clicked, because both handlers call it without a null check.
     */
    private CampaignView.TimeLimitCallBack timeLimitCallBack;

    public void setTimeLimitCallBack(CampaignView.TimeLimitCallBack timeLimitCallBack) {
        this.timeLimitCallBack = timeLimitCallBack;
    }

    @UiField
    private Panel timePanel;

    @UiField
    private Panel weekDaysPanel;

    /**
     * Not bound from the template: open creates a new layout each time, so rows from an earlier
     * open are discarded. Each child is a row built by addTimes.
     */
    private VerticalLayout timeRootLayout;

    @UiField
    private VerticalLayout weekDaysLayout;

    @UiField("okBtn")
    private Button saveBtn;

    @UiField
    private Button addTimeBtn;

    @UiField("TimeRestrictDialog")
    private Window timeLimitRoot;

    @UiField
    private HorizontalLayout days;

    @UiField
    private Button cancelBtn;

    @UiField
    private Button selectAll;

    @UiField
    private Button deselectAll;

    @UiField
    private Button selectWeekDays;

    @UiField
    private Button selectWeekEnd;

    /**
     * Holds the limits passed to open. Save replaces it with the rows read back, or with null when
     * the row layout is not visible.
     */
    private List<CampaignTimeLimit> multipleTimeLimits = null;

    /**
     * Filled once in claraReadyPhase in WeekDaysShort declaration order; the weekday and weekend
     * handlers address it by index.
     */
    private List<ToggleButton> dayBtns;

    private List<Integer> weekDayNumbers;

    /**
     * Requires claraReadyPhase to have run, since the day loop iterates dayBtns. Each limit's
     * start and end strings must be parseable by LocalTime.parse, for example "08:00"; otherwise
     * parsing throws before the window is shown.
     */
    public void open(List<CampaignTimeLimit> multipleCampaignTimeLimits, List<Integer> selected) {
        timeRootLayout = new VerticalLayout();
        timePanel.setContent(timeRootLayout);

        multipleTimeLimits = multipleCampaignTimeLimits;
        weekDayNumbers = selected;

        if (multipleTimeLimits != null && !multipleTimeLimits.isEmpty()) {
            for (CampaignTimeLimit limit : multipleTimeLimits) {
                addTimes(
                        LocalTime.parse(limit.getDateTimeStart()),
                        LocalTime.parse(limit.getDateTimeEnd())
                );
                log.debug("Time terms [{} : {}]", limit.getDateTimeStart(), limit.getDateTimeEnd());
            }
            timePanel.setVisible(true);
        }

        // Matches the add button to the row count. With no rows the panel is hidden; at three rows
        // adding is disabled, the same limit the add handler enforces.
        switch (timeRootLayout.getComponentCount()) {
            case 0:
                log.debug("Time terms are empty");
                timePanel.setVisible(false);
                addTimeBtn.setEnabled(true);
                break;
            case 3:
                addTimeBtn.setEnabled(false);
                break;
            default:
                addTimeBtn.setEnabled(true);
                break;
        }

        // A missing or empty selection is treated as all days 1 to 7. Save uses the same
        // convention in reverse and sends null when all seven are pressed.
        if (weekDayNumbers == null || weekDayNumbers.isEmpty())
            weekDayNumbers = Arrays.asList(1, 2, 3, 4, 5, 6, 7);

        // A toggle is pressed, and the scan stops, at the day whose name equals its caption if
        // that day's number is selected. Every other day released it on the way, so a toggle with
        // no selected match ends up released.
        for (ToggleButton dayBtn : dayBtns) {
            for (WeekDaysShort weekDay : WeekDaysShort.values()) {
                if (weekDayNumbers.contains(weekDay.getDayNumber()) && weekDay.getDayName().equals(dayBtn.getCaption())) {
                    dayBtn.setPressed(true);
                    break;
                } else
                    dayBtn.setPressed(false);
            }
        }

        log.debug("Day terms {}", selected);

        // Detaches the window from any earlier parent so that the same instance can be added to
        // the current UI again.
        if (timeLimitRoot.getParent() != null)
            timeLimitRoot.setParent(null);
        timeLimitRoot.center();
        UI.getCurrent().addWindow(this.timeLimitRoot);
    }

    /**
     * Runs after the template fields are bound. The toggles appear in the days layout and in
     * dayBtns in WeekDaysShort declaration order.
     */
    @Override
    public void claraReadyPhase() {
        addTimeBtn.setDescription("Возможное количество ограничений: не более 3х");
        dayBtns = new ArrayList<>();
        for (WeekDaysShort dayName : WeekDaysShort.values()) {
            ToggleButton dayBtn = new ToggleButton();
            dayBtn.setCaption(dayName.getDayName());
            dayBtns.add(dayBtn);
            days.addComponent(dayBtn);
        }

        // Adds a default 08:00–23:00 row while fewer than three exist. At two rows the button is
        // disabled first, because this click makes the third. Example: count 2 → disable, then add
        // → 3; count 3 → nothing added.
        addTimeBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (timeRootLayout.getComponentCount() < 3) {
                if (timeRootLayout.getComponentCount() == 2)
                    addTimeBtn.setEnabled(false);
                addTimes(LocalTime.of(8, 0), LocalTime.of(23, 0));
            }
            // Shows the panel, which is hidden while there are no rows.
            timePanel.setVisible(true);
        });

        cancelBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                timeLimitRoot.close();
                timeLimitCallBack.exit();
            }
        });

        saveBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                weekDayNumbers = new ArrayList<>();
                multipleTimeLimits = null;
                if (timeRootLayout.isVisible()) {
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");
                    multipleTimeLimits = new ArrayList<>();
                    // Each row's children follow the order set in addTimes: 0 label, 1 start
                    // picker, 2 label, 3 end picker, 4 remove button. The casts rely on that
                    // order. Values are formatted as "HH:mm", so 8:05 becomes "08:05".
                    for (Iterator<com.vaadin.ui.Component> iterator = timeRootLayout.iterator(); iterator.hasNext(); ) {
                        HorizontalLayout layout = (HorizontalLayout) iterator.next();
                        CampaignTimeLimit campaignTimeLimit = new CampaignTimeLimit();
                        campaignTimeLimit.setDateTimeStart(((TimePicker) layout.getComponent(1)).getValue().format(formatter));
                        campaignTimeLimit.setDateTimeEnd(((TimePicker) layout.getComponent(3)).getValue().format(formatter));
                        multipleTimeLimits.add(campaignTimeLimit);
                    }
                }

                for (ToggleButton dayBtn : dayBtns) {
                    for (WeekDaysShort weekDay : WeekDaysShort.values()) {
                        if (dayBtn.isPressed() && weekDay.getDayName().equals(dayBtn.getCaption())) {
                            weekDayNumbers.add(weekDay.getDayNumber());
                            break;
                        }
                    }
                }

                // With no day pressed, a tray notification appears and the window stays open
                // without calling back. All seven days pressed is sent as null, which open reads
                // back as all seven days.
                if (weekDayNumbers.isEmpty()) {
                    Notification.show("Дни недели не выбраны!", Notification.TYPE_TRAY_NOTIFICATION);
                    return;
                } else if (weekDayNumbers.size() == 7) {
                    weekDayNumbers = null;
                }

                timeLimitCallBack.save(multipleTimeLimits, weekDayNumbers);
                timeLimitRoot.close();
            }
        });

        // Presses indexes 0–4 and releases 5 and 6. It needs at least seven toggles, otherwise get
        // throws.
        selectWeekDays.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                dayBtns.get(0).setPressed(true);
                dayBtns.get(1).setPressed(true);
                dayBtns.get(2).setPressed(true);
                dayBtns.get(3).setPressed(true);
                dayBtns.get(4).setPressed(true);
                dayBtns.get(5).setPressed(false);
                dayBtns.get(6).setPressed(false);
            }
        });

        // Does the opposite of the weekday handler: it releases indexes 0–4 and presses 5 and 6.
        selectWeekEnd.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                dayBtns.get(0).setPressed(false);
                dayBtns.get(1).setPressed(false);
                dayBtns.get(2).setPressed(false);
                dayBtns.get(3).setPressed(false);
                dayBtns.get(4).setPressed(false);
                dayBtns.get(5).setPressed(true);
                dayBtns.get(6).setPressed(true);
            }
        });

        selectAll.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                for (ToggleButton dayBtn : dayBtns)
                    dayBtn.setPressed(Boolean.TRUE);
            }
        });

        deselectAll.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                for (ToggleButton dayBtn : dayBtns)
                    dayBtn.setPressed(Boolean.FALSE);
            }
        });
    }

    /**
     * Appends one interval row to timeRootLayout. The save handler reads the pickers back by child
     * index, so the addComponent calls below must keep the order label, start picker, label, end
     * picker, remove button.
     */
    private void addTimes(LocalTime start, LocalTime end) {
        HorizontalLayout timeLayout = new HorizontalLayout();
        timeLayout.addStyleName("TimeIntervalDynamicArea");
        timeLayout.setMargin(true);
        timeLayout.setSpacing(true);

        Label timeFrom = new Label("с");
        Label timeTo = new Label("по");

        TimePicker pickerFrom = new TimePicker();
        pickerFrom.setWidth("60px");
        pickerFrom.addStyleName("timeStart tiny");

        TimePicker pickerTo = new TimePicker();
        pickerTo.setWidth("60px");
        pickerTo.addStyleName("pickerEnd tiny");

        final Button removeTimeBtn = new Button("Убрать ограничение");
        removeTimeBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // The button's parent is its row layout, so this removes the whole row. The panel
                // is hidden when no row remains, and adding is re-enabled because the count is now
                // below three.
                timeRootLayout.removeComponent(removeTimeBtn.getParent());
                if (timeRootLayout.getComponentCount() == 0)
                    timePanel.setVisible(false);
                addTimeBtn.setEnabled(true);
            }
        });
        removeTimeBtn.addStyleName("link small removeTimeBtn");

        timeLayout.addComponent(timeFrom);
        timeLayout.setComponentAlignment(timeFrom, Alignment.MIDDLE_CENTER);
        timeLayout.addComponent(pickerFrom);
        timeLayout.addComponent(timeTo);
        timeLayout.setComponentAlignment(timeTo, Alignment.MIDDLE_CENTER);
        timeLayout.addComponent(pickerTo);
        timeLayout.addComponent(removeTimeBtn);

        timeRootLayout.addComponent(timeLayout);

        pickerFrom.setValue(start);
        pickerTo.setValue(end);
    }
}
