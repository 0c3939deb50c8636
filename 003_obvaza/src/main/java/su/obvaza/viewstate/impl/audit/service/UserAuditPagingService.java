/*
 * Fetches and counts audit UserAction records from MongoDB that match filters held in a nested
 * QueryManager. Callers fill the manager's criteria lists through the returned live lists,
 * optionally set a paging range, then pass it in. Each service call rebuilds the query with
 * buildQuery(), so the fetch and the count use the same filters and the same paging.
 */
package su.obvaza.viewstate.impl.audit.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.UserAction;

@Service
public class UserAuditPagingService {

    @Autowired
    private MongoTemplate mongoTemplate;

    public MongoTemplate getMongoTemplate() {
        return mongoTemplate;
    }

    /**
     * Both calls use the paged query. Paging is applied whenever a RangeCriteria is set.
     */
    public List<UserAction> getUserActions(QueryManager manager) {
        return mongoTemplate.find(manager.buildQuery(), UserAction.class);
    }

    public Long getUserActionsCount(QueryManager manager) {
        return mongoTemplate.count(manager.buildQuery(), UserAction.class);
    }

    public static class QueryManager implements Serializable {
        /**
         * When null, no skip or limit is applied.
         */
        private RangeCriteria rangeCriteria;

        /**
         * The getters return these lists themselves, not copies, so callers add criteria by
         * mutating them.
         */
        private List<UserCriteria> userCriteriaList = new ArrayList<>();
        private List<DateRangeCriteria> dateRangeCriteriaList = new ArrayList<>();
        private List<ContainsStringCriteria> substringCriteriaList = new ArrayList<>();

        private List<SortOrder> sortOrderList = new ArrayList<>();

        public QueryManager() {
        }

        public RangeCriteria getRangeCriteria() {
            return rangeCriteria;
        }

        public void setRangeCriteria(RangeCriteria rangeCriteria) {
            this.rangeCriteria = rangeCriteria;
        }

        public List<UserCriteria> getUserCriteriaList() {
            return userCriteriaList;
        }

        public List<DateRangeCriteria> getDateRangeCriteriaList() {
            return dateRangeCriteriaList;
        }

        public List<SortOrder> getSortOrderList() {
            return sortOrderList;
        }

        public List<ContainsStringCriteria> getSubstringCriteriaList() {
            return substringCriteriaList;
        }

        public Query buildQuery() {
            return buildQuery(false);
        }

        /**
         * Passing true drops skip and limit but keeps filters and sort orders.
         */
        public Query buildQuery(boolean limitless) {
            Query query = new Query();

            // User names are ORed and matched exactly, so a record matches if it belongs to any
            // listed user.
            Criteria userCriterias = new Criteria();
            List<Criteria> userOrList = new ArrayList<>();
            for (UserCriteria userCriteria : userCriteriaList)
                userOrList.add(new Criteria("userName").is(userCriteria.getUserName()));
            if (!userOrList.isEmpty())
                userCriterias.orOperator(userOrList.toArray(new Criteria[0]));

            // Substrings are ANDed, so the action must match every one. Each substring is used as
            // a case-insensitive regular expression.
            Criteria substringCriterias = new Criteria();
            List<Criteria> substringAndList = new ArrayList<>();
            for (ContainsStringCriteria stringCriteria : substringCriteriaList)
                substringAndList.add(new Criteria("action").regex(stringCriteria.getSubstring(), "i"));
            if (!substringAndList.isEmpty())
                substringCriterias.andOperator(substringAndList.toArray(new Criteria[0]));

            // Date ranges are ORed and both bounds are inclusive. For example, ranges [1st–5th]
            // and [10th–12th] accept a record dated the 10th.
            Criteria dateCriterias = new Criteria();
            List<Criteria> dateOrList = new ArrayList<>();
            for (DateRangeCriteria dateRangeCriteria : dateRangeCriteriaList)
                dateOrList.add(new Criteria("date").gte(dateRangeCriteria.getStartDate())
                        .lte(dateRangeCriteria.getFinishDate()));
            if (!dateOrList.isEmpty())
                dateCriterias.orOperator(dateOrList.toArray(new Criteria[0]));

            // One Sort is added per entry, in list order.
            for (SortOrder sortOrder : sortOrderList)
                query.with(new Sort(new Sort.Order(sortOrder.getDirection(), sortOrder.getFieldName())));

            // Example: firstRecord 40 and recordCount 20 skip 40 records and return at most 20,
            // which are the 41st to 60th.
            if (rangeCriteria != null && !limitless) {
                query.limit(rangeCriteria.getRecordCount());
                query.skip(rangeCriteria.getFirstRecord());
            }

            // The three groups are combined with AND. A group with no entries stays an empty
            // Criteria.
            Criteria crit = new Criteria();
            crit.andOperator(
                    userCriterias,
                    dateCriterias,
                    substringCriterias);

            query.addCriteria(crit);

            return query;
        }

        public interface ContainsStringCriteria {
            String getSubstring();
        }

        public interface RangeCriteria extends Serializable {
            int getFirstRecord();

            int getRecordCount();
        }

        public interface UserCriteria extends Serializable {
            String getUserName();
        }

        public interface DateRangeCriteria extends Serializable {
            Date getStartDate();

            Date getFinishDate();
        }

        public interface SortOrder {
            String getFieldName();

            Sort.Direction getDirection();
        }
    }
}
