/*
 * Text cut at the end to at most maxLength characters, the last three being "...": "abcdefgh" with
 * 6 becomes "abc...".
 */
package su.obvaza.loyalty.vaadin.utils.html;

public class HtmlTruncatedText extends HtmlText {


  public HtmlTruncatedText(String text, int maxLength) {
    super(truncate(text, maxLength));
  }

  private static String truncate(String text, int maxLength) {
    // Four is the minimum, keeping one character before the ellipsis.
    if (maxLength < 4) {
      throw new IllegalArgumentException(
          "The max length must not be less than an ellipsis + one symbol");
    }
    String truncatedText;
    if (text.length() > maxLength) {
      StringBuilder builder = new StringBuilder();
      builder.append(text.substring(0, maxLength - 3));
      builder.append("...");
      truncatedText = builder.toString();
    } else {
      truncatedText = text;
    }
    return truncatedText;
  }
}
