/*
 * CSS vertical-align keywords that HtmlCell writes into its style attribute.
 */
package su.obvaza.loyalty.vaadin.utils.html;

public enum VerticalAlign {
  INHERIT("inherit"),
  TOP("top"),
  BOTTOM("bottom");

  private String html;

  VerticalAlign(String html) {
    this.html = html;
  }

  public String html() {
    return html;
  }
}
