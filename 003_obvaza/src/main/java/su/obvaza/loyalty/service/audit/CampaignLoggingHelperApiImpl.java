/*
 * Stores one audit record per call, holding the resolved user's name, the current time and the
 * message.
 */
package su.obvaza.loyalty.service.audit;

import java.util.Date;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignLoggingHelperApi;
import su.obvaza.loyalty.api.models.UserAction;
import su.obvaza.loyalty.api.models.UserResolver;

/**
 * Пишет действия пользователей в журнал аудита (коллекция "userAction", её показывает форма аудита)
 */
@Service
public class CampaignLoggingHelperApiImpl implements ICampaignLoggingHelperApi {

    private final MongoTemplate mongoTemplate;

    public CampaignLoggingHelperApiImpl(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
    }

    @Override
    public void logSimpleMessage(String message, UserResolver userResolver) {
        UserAction userAction = new UserAction();
        // The user is read from the resolver at the moment of the call, not when the resolver was
        // built.
        userAction.setUserName(userResolver.getUser().getUserName());
        userAction.setDate(new Date());
        userAction.setAction(message);
        // insert always adds a new document rather than replacing one, so repeated identical
        // messages each leave their own record.
        mongoTemplate.insert(userAction);
    }
}
