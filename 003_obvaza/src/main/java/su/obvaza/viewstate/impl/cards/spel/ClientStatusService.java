/*
 * Works out a card holder's status. It reads a SpEL expression from the property service,
 * evaluates it with the card and a ClientCountersModule bound to that card, and returns the
 * ClientStatus the expression yields. Parse and evaluation failures are logged and become statuses
 * that carry an error message instead of propagating.
 */
package su.obvaza.viewstate.impl.cards.spel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.models.cards.Card;

@Service
@Scope(value = "session",
        proxyMode = ScopedProxyMode.NO)
public class ClientStatusService {

    protected final static Logger log = LoggerFactory.getLogger(ClientStatusService.class);
    /**
     * Session scope gives each user session its own instance.
     */
    @Autowired
    private IPropertiesApi propertiesApi;
    @Autowired
    private CountersModule countersModule;

    public ClientStatus fetch(Card card) {
        String strSpel = (String) propertiesApi.getProperties(new String[]{"client.status.spel"})
                .get("client.status.spel");
        // A missing or empty property means no status is configured, so the shared status that
        // renders nothing is returned.
        if (StringUtils.isEmpty(strSpel)) {
            return NullClientStatus.getInstance();
        }
        SpELExpression<ClientStatus> expression;
        try {
            expression = new SpELExpression<>(strSpel);
        } catch (IllegalArgumentException ex) {
            log.error("", ex);
            return new ClientStatus("Ошибка в синтаксисе SpEL выражения");
        }
        expression.addModule(new ClientCountersModule(countersModule, card));
        Map<String, Object> params = new HashMap<>();
        // The expression reads the card as #Card. The counter module sits beside it as
        // #ClientCountersModule.
        params.put("Card", card);
        ClientStatus clientStatus;
        // If the expression yields something other than a ClientStatus, the cast fails on this
        // assignment and is caught below, along with any evaluation error.
        try {
            clientStatus = expression.calculate(params);
        } catch (Exception ex) {
            log.error("", ex);
            clientStatus = new ClientStatus("При вычислении статуса произошла ошибка");
        }
        return clientStatus;
    }

}
