package app.wifi;

import java.util.AbstractCollection;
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

  public String lastDigest;



  private String getInputType(l5.b_2 e) {
    if (e.m("type") != null) {
      return e.m("type");
    } else {
      return null;
    }
  }

  private String getPlaceholder(l5.b_2 e) {
    if (e.m("placeholder") != null) {
      return e.m("placeholder");
    } else {
      return null;
    }
  }


  /**
   * Digest of every form, every element matching ".button" and every anchor. A form records one
   * password and one confirmation field at most.
   */
  private PageDigest parseDigest(String html) {
    l5.h_2 doc = j5.c_2.b(html);
    AbstractCollection formElements = doc.j0("form");
    PageDigest res = new PageDigest();

    for (l5.h_2 formEl : (AbstractCollection<l5.h_2>) formElements) {
      l5.j_2 el = (l5.j_2) formEl;
      PageForm form = new PageForm();
      Iterable els = el.p0();
      for (l5.h_2 jel : (Iterable<l5.h_2>) els) {
        // A button element or a submit input sets the submit text. A later one overwrites an
        // earlier one, so the last one wins.
        if (jel.m0().equals("button") || "submit".equalsIgnoreCase(getInputType(jel.e()))) {
          form.submitText = jel.e0();
          continue;
        }
        // Hidden inputs are dropped before the password check.
        if ("hidden".equalsIgnoreCase(getInputType(jel.e()))) {
          continue;
        }
        if ("input".equalsIgnoreCase(jel.m0())) {
          if ("password".equalsIgnoreCase(getInputType(jel.e()))) {
            // The first password input counts as the password and any later one as the
            // confirmation. A third one overwrites the confirmation placeholder.
            if (form.hasPassword) {
              form.hasConfirmPassword = true;
              form.confirmPlaceholder = getPlaceholder(jel.e());
            } else {
              form.hasPassword = true;
              form.passwordPlaceholder = getPlaceholder(jel.e());
            }
          }
        }
      }
      res.forms.add(form);
    }

    AbstractCollection buttons = doc.j0(".button");
    for (l5.h_2 b : (AbstractCollection<l5.h_2>) buttons) {
      String text = b.n0();
      // Elements with null or empty text are left out of the digest.
      if (text != null && !text.isEmpty()) {
        res.buttons.add(new PageButton(text));
      }
    }

    AbstractCollection links = doc.j0("a");
    for (l5.h_2 l : (AbstractCollection<l5.h_2>) links) {
      String text = l.n0();
      if (text != null && !text.isEmpty()) {
        res.links.add(new PageLink(text));
      }
    }

    return res;
  }


  /**
   * Returns false when some form has a password and no form has a confirmation field. Returns true
   * otherwise, including pages with no forms. A parse exception also returns false and leaves
   * lastDigest at its previous value.
   */
  public boolean isLoginPage(String html) {
    try {
      PageDigest page = parseDigest(html);
      String digest = page.toString();
      SyncUtil.cancel("page digest " + digest);
      lastDigest = digest;

      boolean hasPassword = false, hasConfirmPassword = false;
      for (PageForm f : page.forms) {
        // Flags are combined across forms, so a password in one form and a confirmation in another
        // count as both.
        hasPassword = hasPassword || f.hasPassword;
        hasConfirmPassword = hasConfirmPassword || f.hasConfirmPassword;
      }
      boolean isAccountRegistration = hasPassword && !hasConfirmPassword;
      if (isAccountRegistration) {
        return false;
      } else {
        return true;
      }
    } catch (Exception e) {
      SyncUtil.cancel("jsoup parse error");
      return false;
    }

  }


}
