/*
 * Session-scoped service that converts between stored card-group verification links and the view
 * objects shown in tables. Name, type and attribute are filled from the Verification fetched
 * through the verifications API as the session user. convert handles a batch with a lookup cache
 * that lasts one call, and convertObjectToVo handles a single link. convertVoToObject goes the
 * other way and keeps only the key parts and the extra flag.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IVerificationsControllerApi;
import su.obvaza.loyalty.api.models.cards.CardGroupVerification;
import su.obvaza.loyalty.api.models.cards.CardGroupVerificationPK;
import su.obvaza.loyalty.api.models.cards.Verification;
import su.obvaza.viewstate.impl.SessionService;

@Service
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardVerificationToVoObjectConverter
{
    @Autowired
    private IVerificationsControllerApi verificationsControllerApi;


    public List<CardGroupVerificationVO> convert(Collection<CardGroupVerification> cardGroupVerifications)
    {
        List<CardGroupVerificationVO> result = new ArrayList<>();
        // The cache is keyed by verification id and lives only for this call. Each distinct id is
        // looked up once: five links that share two ids need two exist/getById rounds, not five. A
        // missing id gets a placeholder named "<Неизвестно>", and that placeholder is cached as
        // well.
        Map<Integer, Verification> cacheVerification = new HashMap<>();

        for (CardGroupVerification cardGroupVerification : cardGroupVerifications)
        {
            Integer idVerification = cardGroupVerification.getPk().getIdVerification();
            cacheVerification.computeIfAbsent(idVerification, key ->
            {
                if (verificationsControllerApi.exist(idVerification, SessionService.getUser()))
                {
                    return verificationsControllerApi.getById(idVerification, SessionService.getUser());
                }
                else
                {
                    Verification unknownVerification = new Verification();
                    unknownVerification.setIdverification(idVerification);
                    unknownVerification.setName("<Неизвестно>");
                    return unknownVerification;
                }
            });
            CardGroupVerificationVO voObject = convertObjectToVo(cardGroupVerification, cacheVerification.get(idVerification));
            result.add(voObject);
        }

        return result;
    }


    /**
     * The single-link variant has no exist check and no cache. It uses getById's result directly.
     */
    public CardGroupVerificationVO convertObjectToVo(CardGroupVerification cardGroupVerification)
    {
        Integer idVerification = cardGroupVerification.getPk().getIdVerification();
        return convertObjectToVo(cardGroupVerification, verificationsControllerApi.getById(idVerification, SessionService.getUser()));
    }


    public Collection<CardGroupVerification> convertVoToObject(Collection<CardGroupVerificationVO> cardGroupVerificationVOs)
    {
        Collection<CardGroupVerification> result = new ArrayList<>();

        for (CardGroupVerificationVO vo : cardGroupVerificationVOs)
        {
            CardGroupVerification cardGroupVerification = new CardGroupVerification();
            cardGroupVerification.setPk(new CardGroupVerificationPK());
            cardGroupVerification.getPk().setIdCardGroup(vo.getIdCardGroup());
            cardGroupVerification.getPk().setIdVerification(vo.getIdVerification());
            cardGroupVerification.getPk().setInputSource(vo.getInputSource());
            // BooleanUtils.toIntegerObject maps true to 1, false to 0 and null to null.
            cardGroupVerification.setExtraVerification(BooleanUtils.toIntegerObject(vo.getExtraVerification()));
            result.add(cardGroupVerification);
        }

        return result;
    }


    /**
     * Fields come from two sources. The extra flag, input source and card group id come from the
     * link, and the extra flag is true only when the stored value is positive. Attribute, name,
     * type and verification id come from the Verification; for a placeholder the id matches the
     * link's own id.
     */
    private CardGroupVerificationVO convertObjectToVo(CardGroupVerification cardGroupVerification, Verification verification)
    {
        CardGroupVerificationVO voObject = new CardGroupVerificationVO();

        voObject.setExtraVerification(cardGroupVerification.getExtraVerification() != null && cardGroupVerification.getExtraVerification() > 0);

        voObject.setAttribute(verification.getAttribute());
        voObject.setInputSource(cardGroupVerification.getPk().getInputSource());

        voObject.setName(verification.getName());
        voObject.setType(verification.getType());
        voObject.setIdVerification(verification.getIdverification());
        voObject.setIdCardGroup(cardGroupVerification.getPk().getIdCardGroup());
        return voObject;
    }

}
