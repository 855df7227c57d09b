package sv.cppgservlet;

import java.net.URL;

/**
 * Tooltip texts taken from a help page. The page is fetched once; each section starts with the
 * key in a heading that the delimiter closes, e.g. {@code <h6>Time_Steps</h6> text ...}, and
 * runs to the next such heading.
 */
public class HtmlTip {

  private String page = "";
  private String open;
  private String delimiter;

  /** delimiter is the closing heading tag, e.g. "&lt;/h6&gt;". A page not reached stays empty. */
  public HtmlTip(String url, String delimiter) {
    this.delimiter = delimiter;
    this.open = "<" + delimiter.substring(2);
    try {
      page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
    } catch (Exception e) {
      System.err.println("HtmlTip " + url + " " + e);
    }
  }

  /** Returns the section of key as HTML, or null (no tooltip) when the key is not found. */
  public String getTip(String key) {
    int start = page.indexOf(open + key + delimiter);
    if (start < 0) return null;
    start += open.length() + key.length() + delimiter.length();
    int end = page.indexOf(open, start);
    if (end < 0) end = page.indexOf("</body", start);
    if (end < 0) end = page.length();
    return "<html>" + page.substring(start, end).trim() + "</html>";
  }
}
