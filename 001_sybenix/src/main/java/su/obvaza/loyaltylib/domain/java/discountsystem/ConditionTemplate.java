package su.obvaza.loyaltylib.domain.java.discountsystem;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Template a condition was filled from, with the values it asks for.
 */
@Data
public class ConditionTemplate {

    private String specification;
    private String definition;
    private List<TemplateValue> values = new ArrayList<>();
}
