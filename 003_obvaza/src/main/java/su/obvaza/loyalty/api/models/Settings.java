/*
 * Settings passed to the mailing manager as a list of Property pairs, empty by default.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Набор настроек, передаваемый менеджеру рассылок.
 */
@Data
public class Settings implements Serializable {

    private List<Property> properties = new ArrayList<>();
}
