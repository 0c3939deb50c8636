/*
 * Group of shop labels. Groups are equal when their ids are equal, whatever their name, cluster or
 * labels.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Группа меток магазинов. Группы сравниваются по идентификатору.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
public class ShopGroupLabel implements Serializable {

    private String id;
    private String name;
    private String clusterId;
    private List<ShopLabel> labels = new ArrayList<>();

    public ShopGroupLabel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Delegates to the two-argument constructor, then sets clusterId.
     */
    public ShopGroupLabel(String id, String name, String clusterId) {
        this(id, name);
        this.clusterId = clusterId;
    }

    /**
     * Recreates the list if it was set to null. Duplicates are not filtered, so the same label can
     * appear twice.
     */
    public void addLabel(ShopLabel label) {
        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.add(label);
    }
}
