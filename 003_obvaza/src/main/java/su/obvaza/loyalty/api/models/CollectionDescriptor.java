/*
 * Pairs a collection name with the Campaign subclass stored in that collection. The class is
 * bounded to Campaign subtypes, and Lombok generates an empty constructor and a full-argument
 * constructor.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Коллекция акций и класс хранящихся в ней акций.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CollectionDescriptor implements Serializable {

    private LoyaltyConstants.CollectionName collectionName;
    private Class<? extends Campaign> campaignClass;
}
