package su.obvaza.stubs.bi;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

import su.obvaza.loyalty.api.IObvazaBiApi;
import su.obvaza.loyalty.api.models.bi.Segment;
import su.obvaza.loyalty.api.models.bi.SegmentGroup;

/**
 * Stand-in for the BI server's REST API ({@link IObvazaBiApi}): the segment groups and their segments are read
 * from the data file at start and kept in memory.
 */
public class BiServer implements IObvazaBiApi {

    private final List<GroupData> groups;

    public BiServer(InputStream data) {
        try (InputStream in = data) {
            groups = new ObjectMapper().readValue(in, SegmentsData.class).getSegmentGroups();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the groups without selected segments
     */
    @Override
    public Collection<SegmentGroup> getSegmentGroups() {
        List<SegmentGroup> result = new ArrayList<>();
        for (GroupData group : groups) {
            SegmentGroup segmentGroup = new SegmentGroup();
            segmentGroup.setName(group.getName());
            segmentGroup.setDescription(group.getDescription());
            result.add(segmentGroup);
        }
        return result;
    }

    /**
     * @return the segments of the group of that name, none for an unknown group
     */
    @Override
    public Collection<Segment> getSegmentsIntoGroup(SegmentGroup segmentGroup) {
        return groups.stream()
                .filter(group -> group.getName().equals(segmentGroup.getName()))
                .flatMap(group -> group.getSegments().stream())
                .map(name -> {
                    Segment segment = new Segment();
                    segment.setName(name);
                    return segment;
                })
                .collect(Collectors.toList());
    }

    @Override
    public boolean isAccessServer() {
        return true;
    }

    @Data
    private static class SegmentsData {
        private List<GroupData> segmentGroups;
    }

    @Data
    private static class GroupData {
        private String name;
        private String description;
        private List<String> segments;
    }
}
