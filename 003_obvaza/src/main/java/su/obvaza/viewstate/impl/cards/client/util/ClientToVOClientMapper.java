/*
 * Declares a MapStruct mapping from the loyalty API's Client to the VOClient view object. The
 * @Mapping entries pair each all-lowercase source property with its camel-case target. Properties
 * whose names already match, such as name, email and birthday, get no entry.
 * ClientToVOClientMapperImpl carries out this contract.
 */
package su.obvaza.viewstate.impl.cards.client.util;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.viewstate.impl.cards.vo.VOClient;

@Mapper
public interface ClientToVOClientMapper {

    /**
     * Each entry is needed because the names differ only in letter case. Without it, that VOClient
     * property would stay unset. Changing any source or target string here must keep it in step
     * with the matching getter and setter pair in the implementation.
     */
    @Mappings({
            @Mapping(source = "codeword", target = "codeWord"),
            @Mapping(source = "phonenumber", target = "phoneNumber"),
            @Mapping(source = "idclient", target = "idClient"),
            @Mapping(source = "specialdate1", target = "specialDate1"),
            @Mapping(source = "specialdate2", target = "specialDate2"),
            @Mapping(source = "specialdate3", target = "specialDate3"),
            @Mapping(source = "specialdate1name", target = "specialDate1Name"),
            @Mapping(source = "specialdate2name", target = "specialDate2Name"),
            @Mapping(source = "specialdate3name", target = "specialDate3Name"),
            @Mapping(source = "userid", target = "userId"),
            @Mapping(source = "zipcode", target = "zipCode"),
            @Mapping(source = "webpage", target = "webPage"),
            @Mapping(source = "childrencount", target = "childrenCount"),
            @Mapping(source = "extendedoptions", target = "extendedOptions")
    })
    VOClient sourceToDestination (Client source);
}
