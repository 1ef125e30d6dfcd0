/*
 * Decides from an SSID alone whether a network looks free to use or looks like a printer.
 * isFreeNetwork matches the lowercased name by substring against a keyword list. If that fails, it
 * asks the DomainFilter whether the trimmed name is listed, and either match counts.
 */
package app.wifi;

import java.util.Locale;

public class FreeWifiFilter {
    private DomainFilter resolver;

    public FreeWifiFilter(DomainFilter resolver) {
        this.resolver = resolver;
    }

    /**
     * Entries are compared as substrings of the lowercased SSID, so an entry only matches if it is
     * written in lowercase.
     */
    private static final String[] FREE_KEYWORDS = new String[]{
            "androidap"
            , "free"
            , "mcdonald"
            , "starbucks"
            , "tesco"
            , "mcd-hotspot"
            , "gratis"
            , "bezpłatny"
            , "darmowy"
            , "gratuit"
            , "無料"
            , "бесплатн"
            , "frei"
            , "kostenlos"
            , "kfc"
            , "ücretsiz"
            , "public"

            , "무료"
            , "auchan"
            , "park en linea"
            , "xfinitywifi"
            , "mxconectado-e"
            , "wifi4eu"
            , "free_tlv"
            , "linknyc"
            , "perth wi-fi"
            , "para todos"
            , "paratodos"
    };


    private static final String[] BRAND_KEYWORDS = new String[]{
            "mcdonald"
            , "starbucks"
            , "tesco"
            , "mcd-hotspot"
            , "park en linea"
            , "WiFi4EU"
    };

    private boolean containsKeyword(String name, String[] list) {
        // A null or empty name returns false without consulting the resolver.
        if (name != null && !name.isEmpty()) {
            String lowerName = name.toLowerCase();
            for (String s : list) {
                if (lowerName.contains(s)) {
                    return true;
                }
            }
            // The resolver receives the trimmed name in its original case, not the lowercased one.
            if (resolver.isListed(name.trim())) {
                return true;
            }
        }
        return false;
    }

    public boolean isFreeNetwork(String ssid) {
        return containsKeyword(ssid, FREE_KEYWORDS);
    }

    public boolean isPrinter(String ssid) {
        // Example: "Office-Printer" lowercases to a string containing "print", so it is treated as
        // a printer.
        return ssid != null && !ssid.isEmpty() && ssid.toLowerCase(Locale.getDefault()).contains("print");
    }
}
