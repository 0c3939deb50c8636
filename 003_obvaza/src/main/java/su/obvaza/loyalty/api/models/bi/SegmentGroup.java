package su.obvaza.loyalty.api.models.bi;

import java.io.Serializable;
import java.util.Collection;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Группа сегментов BI-сервера с выбранными в ней сегментами.
 * Группы сравниваются без учёта выбранных сегментов.
 */
@Data
@EqualsAndHashCode(exclude = "segments")
public class SegmentGroup implements Serializable {

    private String name;
    private String description;
    private Collection<Segment> segments;
}
