/*
 * Mutable menu entry that links a rights section, a slide-panel location and a caption; the
 * builder leaves enabled and visible true unless they are set.
 */
package su.obvaza.viewstate.impl.menu;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;
import su.obvaza.loyalty.api.models.RightsSection;
import su.obvaza.viewstate.impl.SlidePanelService;

@Getter
@Setter
@Builder(toBuilder = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class Item {
    RightsSection section;
    SlidePanelService.Location location;
    MenuCaption menuCaption;
    @Builder.Default
    boolean enabled = true;
    @Builder.Default
    boolean visible = true;
}
