/*
 * Declares the MapStruct mapping from the view object VOCard to the loyalty API Card, with two
 * default helpers that convert the card group and the blocked flag.
 */
package su.obvaza.viewstate.impl.cards.card.util;

import org.apache.commons.lang3.BooleanUtils;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.viewstate.impl.cards.vo.VOCard;

@Mapper
public interface CardToVOCardMapper {
    /**
     * Mappers.getMapper loads the implementation class named after this interface with an Impl
     * suffix.
     */
    CardToVOCardMapper INSTANCE = Mappers.getMapper(CardToVOCardMapper.class);

    @Mappings({
            // The nested group object is not copied, and its id travels through idcardgroup
            // instead.
            @Mapping(target = "cardgroup", ignore = true),
            @Mapping(target = "idcardgroup", expression = "java(cardGroupToId(voCard))"),
            @Mapping(target = "blocked", expression = "java(toIntegerObject(voCard.getBlocked()))"),
            @Mapping(target = "cardstatus")
    })
    Card mapEntity(VOCard voCard);

    default Integer toIntegerObject(Boolean value) {
        // true gives 1, false gives 0 and null stays null.
        return BooleanUtils.toIntegerObject(value);
    }

    default Integer cardGroupToId(VOCard voCard) {
        // The group object's id wins, and idcardgroup is used only when no group object is set.
        return voCard.getCardgroup() == null ? voCard.getIdcardgroup() : voCard.getCardgroup().getIdCardGroup();
    }
}
