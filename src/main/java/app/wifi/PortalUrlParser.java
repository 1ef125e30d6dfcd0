/*
 * Pulls a login or redirect URL out of captive portal HTML using plain string searches. The
 * finders form a chain: the first form, then a LoginURL element, then a location.href assignment,
 * then a meta refresh tag. Each finder hands over to the next when it finds nothing, and the last
 * one returns null. Every search is case-sensitive and uses only the first occurrence.
 */
package app.wifi;

/**
 * Parses captive portal url
 */
public class PortalUrlParser {

    /**
     * Looks for a url inside the first form, then falls back to the other formats.
     */
    public String findFormUrl(String s) {
        String startFormHtml = "<form";
        String endFormHtml = "</form>";
        try {

            // A null s throws here; the catch then returns null.
            int idx = s.indexOf(startFormHtml);
            if (idx > -1) {
                String rest = s.substring(idx);
                int formEndIdx = rest.indexOf(endFormHtml);
                if (formEndIdx > -1) {
                    String form = rest.substring(0, formEndIdx);
                    int hidx = form.indexOf("http");
                    if (hidx > -1) {
                        String modalUrl = form.substring(hidx);
                        int eidx = modalUrl.indexOf("\"");
                        // With no closing quote the other formats are tried.
                        modalUrl = eidx > -1 ? modalUrl.substring(0, eidx) : "";
                        if (!modalUrl.isEmpty()) {
                            return modalUrl;
                        }
                    }
                }
            }
            return findLoginUrl(s);
        } catch (Exception e) {
            // Exceptions thrown by any later finder in the chain, such as one caused by null html,
            // also end here and give null.
            SyncUtil.log("find cp link " + e.getMessage());
            return null;
        }
    }


    public String findRedirectUrl(String html) {
        // Matches only this exact spacing with a single quote, so location.href="..." is not
        // found.
        String redirect = "location.href = '";
        int idx = html.indexOf(redirect);
        if (idx > -1) {
            String tag = html.substring(idx);
            int httpIdx = tag.indexOf("http");
            if (httpIdx > -1) {
                tag = tag.substring(httpIdx);
                int eidx = tag.indexOf("'");
                if (eidx > -1) {
                    return tag.substring(0, eidx);
                }
            }
        }
        // Also reached when a match has no http or no closing quote after it.
        return findMetaRefreshUrl(html);
    }


    public String findMetaRefreshUrl(String html) {
        String metaRefresh = "<meta http-equiv";
        int idx = html.indexOf(metaRefresh);
        if (idx > -1) {
            // The search starts just after "<meta http-equiv".
            String tag = html.substring(idx + metaRefresh.length());
            int endIdx = tag.indexOf(">");
            if (endIdx > -1) {
                tag = tag.substring(0, endIdx);
                // Starting after "http-equiv" keeps the "http" in the attribute name from being
                // taken as the start of the URL.
                int httpIdx = tag.indexOf("http");
                if (httpIdx > -1) {
                    tag = tag.substring(httpIdx);
                    int eidx = tag.indexOf("\"");
                    if (eidx < 0) eidx = tag.indexOf("'");
                    tag = eidx > -1 ? tag.substring(0, eidx) : "";
                    if (!tag.isEmpty()) {
                        // Only one trailing slash is removed.
                        if (tag.endsWith("/")) {
                            tag = tag.substring(0, tag.length() - 1);
                        }
                        return tag;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Extracts the url from a LoginURL element, cut at the first ']'.
     *
     * @param html source
     */
    public String findLoginUrl(String html) {
        String tag = "<LoginURL>";
        int idx = html.indexOf(tag);
        if (idx > -1) {
            String rest = html.substring(idx);
            int closeIdx = rest.indexOf("</LoginURL>");
            if (closeIdx > -1) {
                rest = rest.substring(0, closeIdx);
                int httpIdx = rest.indexOf("http");
                if (httpIdx > -1) {
                    rest = rest.substring(httpIdx);
                    int modIdx = rest.indexOf("]");
                    if (modIdx > -1) {
                        rest = rest.substring(0, modIdx);
                        return rest;
                    } else if (!rest.isEmpty()) {
                        return rest;
                    }
                }
            }
        }
        // No usable LoginURL hands over to the location.href search.
        return findRedirectUrl(html);
    }

}
