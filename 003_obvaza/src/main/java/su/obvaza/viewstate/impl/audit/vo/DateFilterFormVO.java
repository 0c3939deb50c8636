/*
 * Holds a begin and an end date for a date-range filter form as a mutable bean with a no-arg
 * constructor and getter/setter pairs. Equality and hash code are computed from both dates, and
 * either date may be null.
 */
package su.obvaza.viewstate.impl.audit.vo;

import java.util.Date;
import java.util.Objects;

public class DateFilterFormVO {
    private Date beginDateField;

    private Date endDateField;

    public DateFilterFormVO() {
    }

    public DateFilterFormVO(Date beginDate, Date endDate) {
        beginDateField = beginDate;
        endDateField = endDate;
    }

    public Date getBeginDateField() {
        return beginDateField;
    }

    public void setBeginDateField(Date beginDate) {
        beginDateField = beginDate;
    }

    public Date getEndDateField() {
        return endDateField;
    }

    public void setEndDateField(Date endDate) {
        endDateField = endDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a DateFilterFormVO.
        if (o == null || getClass() != o.getClass()) return false;
        DateFilterFormVO that = (DateFilterFormVO) o;
        return Objects.equals(beginDateField, that.beginDateField) &&
                Objects.equals(endDateField, that.endDateField);
    }

    @Override
    public int hashCode() {
        return Objects.hash(beginDateField, endDateField);
    }
}
