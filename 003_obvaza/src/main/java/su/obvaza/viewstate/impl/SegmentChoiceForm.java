/*
 * First step of a two-step segment selection: a grid lists segment groups fetched from the BI API,
 * and selecting one shows its description and its currently chosen segments. Next or a
 * double-click opens SegmentChoiceSegmentsPanel in the SEGMENT_CHOICE slide panel. When that panel
 * fires save, save() puts the chosen segments on the selected group, fires save on the promise
 * returned by open(), and collapses the SEGMENT_GROUP_CHOICE panel. setTargetComponent must be
 * called before open(), and each open() replaces editViewPromise, so only the latest caller is
 * notified. Both grid listeners and both button handlers are wired once, in claraReadyPhase.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.ItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.mapstruct.ap.internal.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IObvazaBiApi;
import su.obvaza.loyalty.api.exceptions.RestMethodCallException;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.bi.Segment;
import su.obvaza.loyalty.api.models.bi.SegmentGroup;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.utils.html.HtmlTable;
import su.obvaza.loyalty.vaadin.utils.html.HtmlText;
import su.obvaza.loyalty.vaadin.utils.html.HtmlTruncatedText;
import su.obvaza.loyalty.vaadin.utils.html.RgbColor;
import su.obvaza.loyalty.vaadin.utils.html.VerticalAlign;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.events.EditViewPromise;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "segment-choice-form.xml" )
public class SegmentChoiceForm implements SingleComponentViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(SegmentChoiceForm.class);

    //Корневой компонент формы
    @UiField("SegmentChoiceForm")
    private VerticalLayout main;

    //Целевой компонент, в который помещается основной компонент
    private SingleComponentContainer target;

    /**
     * Replaced on every open(); save() reports to whichever promise is current.
     */
    private EditViewPromise<SegmentGroup> editViewPromise;

    @UiField("choiceGrid")
    private Grid<SegmentGroup> segmenGroupGrid;

    @UiField
    private Label descriptionArea;

    @UiField
    private Button nextBtn;

    @UiField
    private Button cancelSegmentChoiceBtn;

    @Autowired
    private IObvazaBiApi obvazaBiApi;

    @Autowired
    private SegmentChoiceSegmentsPanel segmentsChoicePanel;

    @Autowired
    private SlidePanelService slidePanelService;

    @Override
    public void activateViewState() {
        target.setContent(main);
    }

    /**
     * Resets the selection and Next, then reloads the groups. When a previously chosen group is
     * passed, its segments are copied onto the equal group in the fresh list, so the description
     * shows the earlier choice.
     */
    private void prepareBeforeOpen(SegmentGroup segmentGroup){
        nextBtn.setEnabled(false);
        segmenGroupGrid.deselectAll();

        Collection<SegmentGroup> groups;
        try {
            groups = obvazaBiApi.getSegmentGroups();
            // Equality comes from SegmentGroup.equals, so a group edited or removed on the server
            // since the last pick is reported instead of being selected.
            if (segmentGroup!=null) {
                if (!groups.contains(segmentGroup)) {
                    nextBtn.setEnabled(false);
                    Notification.show("Выбранной группы нет в списке, возможно она была изменена или удалена",
                            Notification.Type.WARNING_MESSAGE);
                }
                else{
                    groups.stream().filter(segmentGroup::equals).findFirst().ifPresent(fg->fg.setSegments(segmentGroup.getSegments()));
                }
            }
        } catch (ServiceLoyaltyException e) {
            // On either API failure the grid is shown empty and the error is logged; the method
            // does not rethrow.
            Notification.show(e.getMessage(), Notification.Type.ERROR_MESSAGE);
            log.error("", e);
            groups = new ArrayList<>();
        }catch(RestMethodCallException e){
            Notification.show("Ошибка. Проверьте настройки подключения к серверу сегментов",
                    Notification.Type.ERROR_MESSAGE);
            log.error("", e);
            groups = new ArrayList<>();
        }

        segmenGroupGrid.setDataProvider(new ListDataProvider<>(groups));

        // Selecting here fires the selection listeners, which enable Next and fill the description
        // for the preselected group.
        if (groups.contains(segmentGroup)){
            segmenGroupGrid.select(segmentGroup);
        }

    }


    @Override
    public void claraReadyPhase() {
        // Shows the placeholder text until a group is selected.
        firstFillFields();

        segmenGroupGrid.addColumn((ValueProvider<SegmentGroup, String> & Serializable) group->group.getName())
                .setCaption("Название группы")
                .setHidable(false)
                .setExpandRatio(1)
                .setResizable(false);

        // With deselection disabled, a chosen group can only be replaced, never cleared, so Next
        // stays enabled once something is selected.
        segmenGroupGrid.asSingleSelect().setDeselectAllowed(false);

        segmenGroupGrid.addItemClickListener((ItemClickListener& Serializable)click->{
            if (click.getMouseEventDetails().isDoubleClick()) {
                openSegmentsChoiceForm();
            }
        });

        // Two separate selection listeners run on each selection change: one toggles Next, the
        // other redraws the description.
        segmenGroupGrid.addSelectionListener((SelectionListener & Serializable) selectionEvent->
                nextBtn.setEnabled(!selectionEvent.getAllSelectedItems().isEmpty()));

        //вывод описания
        segmenGroupGrid.addSelectionListener((SelectionListener & Serializable) selectionEvent ->
                fillAreaDescription(selectionEvent.getFirstSelectedItem()));

        nextBtn.addClickListener((Button.ClickListener&Serializable)click->openSegmentsChoiceForm());
        cancelSegmentChoiceBtn.addClickListener((Button.ClickListener&Serializable)click->close());

    }

    private void firstFillFields(){
        fillAreaDescription(Optional.empty());
    }

    /**
     * Creates the promise first, then shows the form, then loads data; the caller attaches its
     * save action to the returned promise.
     */
    public EditViewPromise<SegmentGroup> open(SegmentGroup segmentGroup) {
        editViewPromise = new EditViewPromise<>();
        activateViewState();
        prepareBeforeOpen(segmentGroup);
        return editViewPromise;
    }

    /**
     * The segments panel is pointed at the SEGMENT_CHOICE slide panel before it opens, so its
     * activateViewState has a target. The panel's save is chained to this form's save(). The slide
     * panel is expanded only after the content is set.
     */
    private void openSegmentsChoiceForm(){
        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.SEGMENT_CHOICE);
        segmentsChoicePanel.setTargetComponent(pan);
        segmentsChoicePanel.open(segmenGroupGrid
                .asSingleSelect()
                .getSelectedItem()
                .orElseThrow(()->new IllegalStateException("Не выбрана ни одна группа сегментов")))
                .assignActionToSaved(this::save);
        slidePanelService.setExpanded(SlidePanelService.Location.SEGMENT_CHOICE, true);
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    /**
     * For a selected group, builds a borderless 3x1 HTML table. Row 0 holds the description
     * truncated with a limit of 300, or a fallback text. Row 2 is bottom-aligned and lists the
     * selected segments, or shows a red "none selected" note. Row 1 stays empty. Without a
     * selection, a single centered placeholder cell is shown.
     */
    private void fillAreaDescription(Optional<SegmentGroup> optionalTargetSegmentGroup){
        HtmlTable table;
        if (optionalTargetSegmentGroup.isPresent()){
            SegmentGroup targetSegmentGroup = optionalTargetSegmentGroup.get();
            table = new HtmlTable(3, 1);
            HtmlText description = new HtmlTruncatedText(StringUtils.isEmpty(targetSegmentGroup.getDescription()) ? "Для этой группы нет описания"
                                                                                                    :targetSegmentGroup.getDescription(),300).size(2);
            table.cell(0, 0).setContent(description.toString()).setAlign("left");

            HtmlText whatSelected;
            if (CollectionUtils.isEmpty(targetSegmentGroup.getSegments())){
                whatSelected = new HtmlText("Сегменты не выбраны").color(RgbColor.red()).size(2);
            }
            else{
                whatSelected = new HtmlText("Выбранные сегменты: " + segmentsToDescription(targetSegmentGroup.getSegments())).size(2);
            }
            table.border().setWidth(0f);
            table.cell(2, 0).setContent(whatSelected.toString()).setAlign("left").setVerticalAlign(VerticalAlign.BOTTOM);
        }
        else{
            table = new HtmlTable(1,1);
            HtmlText placeHolder = new HtmlText("После выбора группы сегментов здесь будет её описание").size(5);
            table.cell(0,0).setContent(placeHolder.toString()).setAlign("center");
            table.border().setWidth(0f);
        }
        table.height("100%");
        // HTML mode is required, or the label would show the table markup as plain text.
        descriptionArea.setContentMode(ContentMode.HTML);
        descriptionArea.setValue(table.toString());
    }

    /**
     * Joins the segment names with a bare comma, e.g. names "Gold" and "New" give "Gold,New".
     */
    private String segmentsToDescription(Collection<Segment> segments){
        List<String> segmentDescriptions = segments.stream().map(Segment::getName).collect(Collectors.toList());
        return Strings.join(segmentDescriptions, ",");
    }

    /**
     * Receives the segments saved in the second step. It mutates the selected grid item itself,
     * then hands that group to the promise and collapses this form's slide panel.
     */
    private void save(Collection<Segment> segments){
        SegmentGroup selectedGroup = segmenGroupGrid
        .asSingleSelect()
        .getSelectedItem()
        .orElseThrow(()->new IllegalStateException("При сохранении оказалось что ни одна группа не была выбрана"));
        selectedGroup.setSegments(segments);
        editViewPromise.fireSave(selectedGroup);
        close();
    }

    private void close(){
        slidePanelService.setExpanded(SlidePanelService.Location.SEGMENT_GROUP_CHOICE, false);
    }

}
