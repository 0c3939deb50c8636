package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;

/**
 * Счётчик результата акции. Поля интервалов - строки, т.к. могут содержать переменные шаблона.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Counter implements Serializable {

    /** идентификатор счётчика на сервере счётчиков */
    private String id;
    /** переменная шаблона, которой задаётся идентификатор */
    private String counterId;
    private Boolean isGenerateCounterId;
    private String name;
    /** выражение расчёта значения */
    private String calculation;
    private Boolean calcWhenLessLimit;
    private String typeLife;
    private String beginBonusesIntervalCondition;
    private Integer beginBonusesIntervalValue;
    private String beginBonusesIntervalMetric;
    private String beginDateWithBeginNextMetric;
    private String beginDateWithBeginCurrentMetric;
    private String beginBonusesDateCalculate;
    private String endBonusesIntervalCondition;
    private Integer endBonusesIntervalValue;
    private String endBonusesIntervalMetric;
    private String endBonusesDateCalculate;
    /**
     * Срок жизни счётчика. В JSON не попадает: после заполнения результата по шаблону его
     * заново проставляет форма акции (по lifeLimitVarName или из шаблона счётчика).
     */
    @JsonIgnore
    private LifeLimit lifeLimit;
    /** переменная шаблона со сроком жизни счётчика */
    private String lifeLimitVarName;
    private Set<Qualifiers> qualifiers;

    public boolean hasQualifierByValut() {
        return qualifiers != null && qualifiers.contains(Qualifiers.BY_VALUT);
    }

    public void addQualifier(Qualifiers qualifier) {
        if (qualifiers == null) {
            qualifiers = new HashSet<>();
        }
        qualifiers.add(qualifier);
    }

    public void removeQualifier(Qualifiers qualifier) {
        if (qualifiers != null) {
            qualifiers.remove(qualifier);
        }
    }
}
