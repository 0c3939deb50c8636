/*
 * Immutable date range for filtering transactions; either bound may be null, meaning no limit on
 * that side.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class DateFilterEntity {

  private final LocalDate fromDate;

  private final LocalDate toDate;

  public DateFilterEntity() {
    fromDate = null;
    toDate = null;
  }

  public DateFilterEntity(LocalDate fromDate, LocalDate toDate) {
    this.fromDate = fromDate;
    this.toDate = toDate;
  }

  /**
   * Builds a short HTML label with dates in dd.MM.yyyy form. It writes the lower bound with its
   * prefix, adds a <br/> only when both bounds exist, then writes the upper bound. When both
   * bounds are null it returns the no-limits text.
   */
  public String getMinimizeHtmlDescription() {
    StringBuilder minizeHtmlDescription = new StringBuilder();
    DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    if (fromDate != null) {
      minizeHtmlDescription.append("c " + dateFormat.format(fromDate));
    }
    if (toDate != null) {
      if (minizeHtmlDescription.length() > 0) {
        minizeHtmlDescription.append("<br/>");
      }
      minizeHtmlDescription.append("по " + dateFormat.format(toDate));
    }
    if (minizeHtmlDescription.length() == 0) {
      minizeHtmlDescription.append("Без ограничений");
    }
    return minizeHtmlDescription.toString();
  }

  public LocalDate getFromDate() {
    return fromDate;
  }

  public LocalDate getToDate() {
    return toDate;
  }
}
