/*
 * Second step of segment selection: shows a multi-select grid of the segments the BI API returns
 * for one group, with the group's current segments preselected. Save passes the selected set to
 * the promise returned by open() and collapses the SEGMENT_CHOICE slide panel; cancel only
 * collapses it, without firing. The caller must set the target container before open(), because
 * open() ends by placing the layout into it.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IObvazaBiApi;
import su.obvaza.loyalty.api.models.bi.Segment;
import su.obvaza.loyalty.api.models.bi.SegmentGroup;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.events.EditViewPromise;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "segment-choice-segments-panel.xml" )
public class SegmentChoiceSegmentsPanel implements SingleComponentViewStateBuilder {

    @UiField("SegmentChoiceForm")
    private VerticalLayout main;

    private SingleComponentContainer target;

    private EditViewPromise<Collection<Segment>> editViewPromise;

    @UiField("choiceGrid")
    private Grid<Segment> segmensGrid;

    @UiField
    private Button saveBtn;

    @UiField
    private Button cancelSegmentChoiceBtn;

    @Autowired
    private IObvazaBiApi obvazaBiApi;

    @Autowired
    private SlidePanelService slidePanelService;

    /**
     * Loads the group's segments from the API into the grid and selects the group's already chosen
     * segments, which are matched by equality. A new promise is created on every call, so any
     * earlier promise is not notified.
     */
    public EditViewPromise<Collection<Segment>> open(SegmentGroup segmentGroup) {
        editViewPromise = new EditViewPromise<>();
        segmensGrid.setDataProvider(new ListDataProvider<>(obvazaBiApi.getSegmentsIntoGroup(segmentGroup)));
        if (segmentGroup.getSegments()!=null){
            // Selecting here triggers the selection listener, so Save is enabled when preselected
            // segments are found.
            segmensGrid.asMultiSelect().select(segmentGroup.getSegments().toArray(new Segment[0]));
        }
        activateViewState();
        return editViewPromise;
    }

    @Override
    public void activateViewState() {
        target.setContent(main);
    }

    @Override
    public void claraReadyPhase() {
        // Must switch to multi-select before asMultiSelect() is used in open().
        segmensGrid.setSelectionMode(Grid.SelectionMode.MULTI);

        segmensGrid.addColumn((ValueProvider<Segment, String> & Serializable) segment->segment.getName())
                .setCaption("Название сегмента")
                .setHidable(false)
                .setExpandRatio(1)
                .setResizable(false);

        // Save is enabled only while at least one segment is selected.
        segmensGrid.addSelectionListener((SelectionListener&Serializable)selectEvent->saveBtn.setEnabled(selectEvent.getFirstSelectedItem().isPresent()));

        saveBtn.addClickListener((Button.ClickListener&Serializable)click->save());
        cancelSegmentChoiceBtn.addClickListener((Button.ClickListener&Serializable)click->close());

    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    private void save(){
        // Passes the grid's current selection set, and the receiver stores it on the segment
        // group.
        editViewPromise.fireSave(segmensGrid.getSelectedItems());
        close();
    }
    private void close(){
        slidePanelService.setExpanded(SlidePanelService.Location.SEGMENT_CHOICE, false);
    }

}
