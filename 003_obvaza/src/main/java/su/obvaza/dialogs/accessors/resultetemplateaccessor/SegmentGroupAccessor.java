/*
 * Keeps the SegmentGroup as the data of the wrapped component instead of in a field, and derives
 * both the caption and the value from it. getValue builds an expression string that looks up the
 * client's segment for the group's name inside a card structure and tests it against the group's
 * segment names. getDisplay shows the group name with its segment count.
 */
package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import java.util.stream.Collectors;

import su.obvaza.loyalty.api.models.bi.Segment;
import su.obvaza.loyalty.api.models.bi.SegmentGroup;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.utils.StringTools;

public class SegmentGroupAccessor extends ButtonAccessor {

    @Override
    public VariableType getType() {
        return VariableType.SEGMENT_GROUP;
    }

    @Override
    public String getDisplay() {
        if (isEmpty()) {
            return "";
        }
        SegmentGroup segmentGroup = (SegmentGroup) unwrap().getData();
        // A group named Age with three segments displays "Age (3)".
        return segmentGroup.getName() + " (" + segmentGroup.getSegments().size() + ")";
    }

    @Override
    public Object getValue() {
        SegmentGroup segmentGroup = (SegmentGroup) unwrap().getData();
        if (segmentGroup == null) {
            // With no group the value is an empty string, where the other button accessors here
            // return null.
            return "";
        }

        // Segment names go to StringTools.getString with a comma separator and the u' and ' pair
        // as the last two arguments.
        return "card.get('card', {}).get('client', {}).get('segments', {})" +
                ".get('" + segmentGroup.getName() + "') in (" + StringTools.getString(segmentGroup.getSegments()
                .stream()
                .map(Segment::getName)
                .collect(Collectors.toList()), ",", "u'", "'") + ")";
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        // The caption is refreshed after super.setValue, since getDisplay reads the group back
        // from the wrapped component's data.
        unwrap().setCaption(getDisplay());
    }

    @Override
    public boolean isEmpty() {
        return unwrap().getData() == null;
    }
}
