/*
 * Stores coupon print formats in MongoDB and, at startup, seeds one active default format if the
 * collection is empty. The seed takes its id from the generator sequence SEQUENCE_COUPON_FORMAT
 * and its template text from the settings service. Lookups read a format by id or by the
 * defaultFormat flag. save and delete pass the object straight to MongoTemplate.
 */
package su.obvaza.loyalty.service.format;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICouponFormatApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.models.CouponFormat;

/**
 * Форматы печати купонов. Пока нет ни одного формата, добавляется активный формат по умолчанию
 * с шаблоном из настройки "coupon.print.template".
 */
@Service
public class CouponFormatApiImpl implements ICouponFormatApi {

    private static final Logger log = LoggerFactory.getLogger(CouponFormatApiImpl.class);

    private static final String PRINT_TEMPLATE = "coupon.print.template";
    /**
     * Name of the id-generator sequence that format ids are drawn from.
     */
    private static final String SEQUENCE_COUPON_FORMAT = "SEQUENCE_COUPON_FORMAT";

    private final MongoTemplate mongoTemplate;
    private final IPropertiesApi propertiesApi;
    private final ILoyaltyGenerateIdApi generateIdApi;

    public CouponFormatApiImpl(MongoTemplate mongoTemplate, IPropertiesApi propertiesApi, ILoyaltyGenerateIdApi generateIdApi) {
        this.mongoTemplate = mongoTemplate;
        this.propertiesApi = propertiesApi;
        this.generateIdApi = generateIdApi;
    }

    @PostConstruct
    public void addDefaultFormat() {
        // Any stored format, default or not, skips seeding. If every format is deleted, the next
        // startup seeds the default again.
        if (mongoTemplate.count(new Query(), CouponFormat.class) > 0) {
            return;
        }
        CouponFormat couponFormat = new CouponFormat();
        couponFormat.setId(generateIdApi.generateId(SEQUENCE_COUPON_FORMAT));
        couponFormat.setName("Формат по умолчанию");
        // getProperties maps each requested name to its current value. If the setting is absent,
        // the value is null and the format is stored with a null template.
        couponFormat.setFormat(propertiesApi.getProperties(PRINT_TEMPLATE).get(PRINT_TEMPLATE));
        couponFormat.setActive(true);
        couponFormat.setDefaultFormat(true);
        // insert rather than save: MongoTemplate.insert fails on an existing id instead of
        // overwriting it.
        mongoTemplate.insert(couponFormat);
        log.info("Default coupon format added: {}", couponFormat.getId());
    }

    @Override
    public List<CouponFormat> findAll() {
        return mongoTemplate.findAll(CouponFormat.class);
    }

    @Override
    public CouponFormat findOne(String id) {
        return mongoTemplate.findById(id, CouponFormat.class);
    }

    @Override
    public CouponFormat getCouponFormatById(String id) {
        // Same lookup as findOne; null when the id is unknown.
        return findOne(id);
    }

    @Override
    public CouponFormat getDefaultCouponFormat() {
        // The query has no sort, so if several formats carry defaultFormat=true, it returns
        // whichever matches first. Returns null if none does.
        return mongoTemplate.findOne(Query.query(Criteria.where("defaultFormat").is(true)), CouponFormat.class);
    }

    @Override
    public boolean isCouponFormatExist(String id) {
        // Checks by _id without loading the document.
        return mongoTemplate.exists(Query.query(Criteria.where("_id").is(id)), CouponFormat.class);
    }

    @Override
    public void save(CouponFormat couponFormat) {
        mongoTemplate.save(couponFormat);
    }

    @Override
    public void delete(CouponFormat couponFormat) {
        mongoTemplate.remove(couponFormat);
    }
}
