/*
 * One table cell with content, alignment, percentage width, vertical alignment and column span,
 * rendered by toString as a td element. Colspan can be set only from the package, where
 * HtmlTableRow uses it to merge cells.
 */
package su.obvaza.loyalty.vaadin.utils.html;

public class HtmlCell {

  private String content = "";
  private String align = "right";
  private float width = 0;
  private VerticalAlign verticalAlign = VerticalAlign.INHERIT;
  private int colspan = 1;

  public HtmlCell setContent(String content) {
    this.content = content;
    return this;
  }

  public HtmlCell setAlign(String align) {
    this.align = align;
    return this;
  }

  public HtmlCell setWidth(float width) {
    this.width = width;
    return this;
  }

  public HtmlCell setVerticalAlign(VerticalAlign verticalAlign) {
    this.verticalAlign = verticalAlign;
    return this;
  }

  HtmlCell setColspan(int colspan) {
    // A span below one would stop HtmlTableRow's rendering loop from advancing.
    if (colspan <= 0) {
      throw new IllegalArgumentException("Colspan have to be above zero");
    }
    this.colspan = colspan;
    return this;
  }

  int colspan() {
    return colspan;
  }

  @Override
  public String toString() {
    StringBuilder cellBuilder = new StringBuilder();
    cellBuilder.append("<td align=" + align + " ");
    // A zero width, the default, leaves the attribute out; defaults render "<td align=right
    // colspan='1' style='vertical-align: inherit'>".
    if (width > 0) {
      cellBuilder.append("width='" + width + "%'");
    }
    cellBuilder.append("colspan='" + colspan + "'");
    cellBuilder.append(" ").append("style='vertical-align: " + verticalAlign.html() + "'");
    cellBuilder.append(">");
    // Content is inserted as given, so it may be markup such as a rendered HtmlText.
    cellBuilder.append(content);
    cellBuilder.append("</td>");
    return cellBuilder.toString();
  }
}
