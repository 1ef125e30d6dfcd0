/*
 * Decides from a page's HTML, parsed with jsoup, whether it looks like a login page. parseDigest
 * reduces the page to its forms (password field, second password field, submit text), elements
 * with the button class, and link texts. isLoginPage logs that digest and keeps its text in
 * lastDigest. It returns false when some form has one password field and no form has a second one,
 * or when parsing throws; every other page returns true.
 */
package app.wifi;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;

import java.util.LinkedList;
import java.util.List;

public class PageAnalyzer {

  private static class PageDigest {
    List<PageButton> buttons = new LinkedList<>();
    List<PageLink> links = new LinkedList<>();
    List<PageForm> forms = new LinkedList<>();

    @Override
    public String toString() {
      return "\nPageDigest{" +
          "\nbuttons=" + buttons +
          ",\nforms=" + forms +
          ",\nlinks=" + links +
          '}';
    }
  }

  private static class PageButton {
    String text;

    public PageButton(String text) {
      this.text = text;
    }

    @Override public String toString() {
      return "Button{" +
          text +
          '}';
    }
  }

  private static class PageLink {
    String text;

    public PageLink(String text) {
      this.text = text;
    }

    @Override public String toString() {
      return "Link{" +
          text +
          '}';
    }
  }



  /**
   * Only the first two password inputs in a form are told apart; a third one overwrites the
   * confirm placeholder.
   */
  private static class PageForm {
    boolean hasPassword;
    boolean hasConfirmPassword;
    String submitText;
    String passwordPlaceholder;
    String confirmPlaceholder;

    @Override public String toString() {
      return "Form{" +
          "password=" + hasPassword +
          " confirmPassword=" + hasConfirmPassword +
          ", submitText='" + submitText + '\'' +
          '}';
    }
  }

  /**
   * Set on each parse in isLoginPage that gets through parseDigest, so it holds the most recent
   * page's digest. A parse error leaves the previous value in place.
   */
  public String lastDigest;



  private String getInputType(Attributes e) {
    return e.get("type");
  }

  private String getPlaceholder(Attributes e) {
    return e.get("placeholder");
  }


  private PageDigest parseDigest(String html) {
    Element doc = Jsoup.parse(html);
    PageDigest res = new PageDigest();

    for (Element formEl : doc.select("form")) {
      // The cast holds because jsoup parses form tags into FormElement.
      FormElement el = (FormElement) formEl;
      PageForm form = new PageForm();
      // elements() walks the form's associated controls, so inputs nested deeper inside the form
      // are seen as well.
      for (Element jel : el.elements()) {
        if (jel.tagName().equals("button") || "submit".equalsIgnoreCase(getInputType(jel.attributes()))) {
          // A button contributes its text and a submit input its value; when there are several,
          // the last one wins.
          form.submitText = jel.tagName().equals("button") ? jel.text() : jel.val();
          continue;
        }
        // Hidden inputs are skipped before the password check.
        if ("hidden".equalsIgnoreCase(getInputType(jel.attributes()))) {
          continue;
        }
        if ("input".equalsIgnoreCase(jel.tagName())) {
          if ("password".equalsIgnoreCase(getInputType(jel.attributes()))) {
            if (form.hasPassword) {
              form.hasConfirmPassword = true;
              form.confirmPlaceholder = getPlaceholder(jel.attributes());
            } else {
              form.hasPassword = true;
              form.passwordPlaceholder = getPlaceholder(jel.attributes());
            }
          }
        }
      }
      res.forms.add(form);
    }

    // ".button" is a CSS class selector, so it collects elements with class button, not button
    // tags.
    for (Element b : doc.select(".button")) {
      String text = b.text();
      // Elements with empty text are left out.
      if (text != null && !text.isEmpty()) {
        res.buttons.add(new PageButton(text));
      }
    }

    for (Element l : doc.select("a")) {
      String text = l.text();
      if (text != null && !text.isEmpty()) {
        res.links.add(new PageLink(text));
      }
    }

    return res;
  }


  public boolean isLoginPage(String html) {
    try {
      PageDigest page = parseDigest(html);
      String digest = page.toString();
      SyncUtil.log("page digest " + digest);
      lastDigest = digest;

      boolean hasPassword = false, hasConfirmPassword = false;
      for (PageForm f : page.forms) {
        hasPassword = hasPassword || f.hasPassword;
        hasConfirmPassword = hasConfirmPassword || f.hasConfirmPassword;
      }
      // Example: a single form with one password field gives true and false here, so the page is
      // reported as not a login page. A page with a second password field, or with no password
      // field at all, returns true.
      boolean isAccountRegistration = hasPassword && !hasConfirmPassword;
      if (isAccountRegistration) {
        return false;
      } else {
        return true;
      }
    } catch (Exception e) {
      SyncUtil.log("jsoup parse error");
      // A parse failure reports the page as not a login page.
      return false;
    }

  }


}
