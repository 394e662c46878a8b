/*
 * Part of the stub server: a small stand-in for the app's real server, written for this project.
 * This file holds the search rules: which listings a Search.action finds, in which order, and how
 * the search is described in words; and which agents or offices an AgentSearch/OfficeSearch finds.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import stubserver.Catalog.Geo;
import stubserver.Catalog.Listing;
import stubserver.Catalog.Place;
import stubserver.StubServer.Session;
import stubserver.StubServer.StubError;

final class ListingSearch {
    /** What a search found (all pages), how it is described, and where the searcher is (or null). */
    record Result(List<Listing> found, String summary, String info, double[] from) {
    }

    /** Agents or offices found, or, when the address given was ambiguous, the places it may mean. */
    static final class People {
        final List<Place> found = new ArrayList<>();
        final List<Place> addresses = new ArrayList<>();
        final List<Boolean> cityOnly = new ArrayList<>();
    }

    private static final Map<String, String> ABBREVIATIONS = Map.ofEntries(
            Map.entry("street", "st"), Map.entry("avenue", "ave"), Map.entry("road", "rd"), Map.entry("drive", "dr"),
            Map.entry("boulevard", "blvd"), Map.entry("court", "ct"), Map.entry("lane", "ln"), Map.entry("north", "n"),
            Map.entry("south", "s"), Map.entry("east", "e"), Map.entry("west", "w"), Map.entry("illinois", "il"));
    private static final Set<String> US = Set.of("us", "usa", "united states");

    private final Catalog data;

    ListingSearch(Catalog data) {
        this.data = data;
    }

    // ---- listings ----

    Result run(Map<String, String> p, Session s) throws StubError {
        int type = integer(opt(p, "searchtype"), -1);
        double[] from = latLon(p, "lat", "lon");
        double radius = Double.parseDouble(data.setting("searchRadius"));
        List<Listing> pool = new ArrayList<>(data.listings);
        String where;
        switch (type) {
            case 0:
            case 15:
            case 16:
                if (from == null) {
                    throw new StubError("01001", "Your location is not available.");
                }
                pool.removeIf(l -> Geo.miles(from[0], from[1], l.lat, l.lon) > radius);
                where = "near " + landmark(from, radius);
                break;
            case 2: {
                String address = opt(p, "address");
                if (address == null) {
                    throw new StubError("01004", "Please enter an address.");
                }
                List<String> words = words(address);
                pool.removeIf(l -> !containsAll(l.address(), words));
                Listing city = pool.isEmpty() ? cityNamedIn(address) : null;
                if (city != null) {
                    s.rememberedCity = city;
                    throw new StubError("01006", "We could not find that address. Would you like to see homes nearby?");
                }
                where = "near " + address;
                break;
            }
            case 9: {
                Listing city = s.rememberedCity;
                if (city == null) {
                    throw new StubError("01005", "There is no nearby city to show. Please search for an address first.");
                }
                pool.removeIf(l -> !l.city.equalsIgnoreCase(city.city) || !l.state.equalsIgnoreCase(city.state));
                where = "in " + city.city + ", " + city.state;
                break;
            }
            case 7:
                return run(savedParams(p, s), s);
            default:
                where = filterByFields(pool, p);
        }
        String app = application(p);
        if (app != null) {
            pool.removeIf(l -> !app.equalsIgnoreCase(l.applicationType));
        }
        Refine refine = new Refine(p);
        pool.removeIf(l -> !refine.matches(l));
        sort(pool, opt(p, "sort"), from);
        String noun = pool.size() == 1 ? "home" : "homes";
        String appWords = app == null ? "" : "FOR_RENT".equalsIgnoreCase(app) ? " for rent" : " for sale";
        String summary = pool.size() + " " + noun + appWords + (where.isEmpty() ? "" : " " + where);
        return new Result(pool, summary, refine.describe(), from);
    }

    /** The parameters of the saved search named by "savedsearch", with this request's sort. */
    private static Map<String, String> savedParams(Map<String, String> p, Session s) throws StubError {
        StubServer.SavedSearch saved = s.user.searches.get(p.getOrDefault("savedsearch", ""));
        if (saved == null) {
            throw new StubError("01007", "There is no saved search named '" + p.getOrDefault("savedsearch", "") + "'.");
        }
        Map<String, String> merged = new LinkedHashMap<>(saved.params());
        if ("7".equals(merged.get("searchtype"))) {
            throw new StubError("01007", "The saved search '" + saved.name() + "' only refers to another saved search.");
        }
        if (opt(p, "sort") != null) {
            merged.put("sort", p.get("sort"));
        }
        return merged;
    }

    /**
     * The parameters to keep for a saved search, so that rerunning them later finds the same
     * homes: a "nearby city" search keeps its city, a saved search its own parameters.
     */
    Map<String, String> paramsToSave(Map<String, String> request, Session s) throws StubError {
        Map<String, String> p = new LinkedHashMap<>(request);
        for (String k : List.of("name", "brand", "page", "pagesize", "jsessionid", "guid", "deviceid", "sigid", "appid", "version")) {
            p.remove(k);
        }
        if ("7".equals(p.get("searchtype"))) {
            Map<String, String> stored = savedParams(p, s);
            p.remove("savedsearch");
            p.putAll(stored);
        } else if ("9".equals(p.get("searchtype")) && s.rememberedCity != null) {
            p.put("searchtype", "3");
            p.put("city", s.rememberedCity.city);
            p.put("state", s.rememberedCity.state);
        }
        run(p, s);
        return p;
    }

    static String application(Map<String, String> p) {
        String app = opt(p, "application") != null ? opt(p, "application") : opt(p, "applicationType");
        return app == null || app.equalsIgnoreCase("any") || app.equalsIgnoreCase("all") ? null : app;
    }

    /** City, state, zip, street, number and country fields; returns the place in words. */
    private String filterByFields(List<Listing> pool, Map<String, String> p) {
        String city = opt(p, "city");
        String state = opt(p, "state");
        String zip = opt(p, "zip");
        String street = opt(p, "street");
        String number = "0".equals(opt(p, "number")) ? null : opt(p, "number");
        String country = opt(p, "country");
        List<String> streetWords = street == null ? List.of() : words(street);
        pool.removeIf(l -> (city != null && !city.equalsIgnoreCase(l.city))
                || (state != null && !state.equalsIgnoreCase(l.state))
                || (zip != null && !zip.equalsIgnoreCase(l.zip))
                || (number != null && !l.street.startsWith(number + " "))
                || !containsAll(l.street, streetWords)
                || (country != null && !US.contains(country.toLowerCase(Locale.ROOT))));
        String onStreet = street == null ? number : number == null || street.startsWith(number + " ") ? street : number + " " + street;
        String place = String.join(", ", nonNull(city, (state == null ? "" : state) + (zip == null ? "" : " " + zip), country));
        return String.join(" ", nonNull(onStreet == null ? null : "on " + onStreet, place.isEmpty() ? null : "in " + place));
    }

    /** The listing nearest to a point, as a street and city, or the point itself when none is near. */
    private String landmark(double[] at, double radius) {
        Listing best = null;
        double bestMiles = radius;
        for (Listing l : data.listings) {
            double d = Geo.miles(at[0], at[1], l.lat, l.lon);
            if (d <= bestMiles) {
                best = l;
                bestMiles = d;
            }
        }
        return best != null ? best.street + ", " + best.city : String.format(Locale.US, "%.4f, %.4f", at[0], at[1]);
    }

    /** A listing in the city (or zip) the text names, the longest name winning; null if none. */
    private Listing cityNamedIn(String text) {
        String padded = " " + String.join(" ", words(text)) + " ";
        Listing found = null;
        for (Listing l : data.listings) {
            boolean named = padded.contains(" " + String.join(" ", words(l.city)) + " ") || padded.contains(" " + l.zip + " ");
            if (named && (found == null || l.city.length() > found.city.length())) {
                found = l;
            }
        }
        return found;
    }

    private static void sort(List<Listing> pool, String sort, double[] from) {
        Comparator<Listing> order = null;
        if ("PRICE_ASCENDING".equalsIgnoreCase(sort)) {
            order = Comparator.comparingLong(Listing::price);
        } else if ("PRICE_DESCENDING".equalsIgnoreCase(sort)) {
            order = Comparator.comparingLong(Listing::price).reversed();
        } else if (from != null) {
            order = Comparator.comparingDouble(l -> Geo.miles(from[0], from[1], l.lat, l.lon));
        }
        if (order != null) {
            pool.sort(order);
        }
    }

    /** The refine filters of a search: beds, baths and price range. */
    static final class Refine {
        final int beds;
        final double baths;
        final long minPrice;
        final long maxPrice;

        Refine(Map<String, String> p) {
            beds = (int) Catalog.number(p.get("beds"));
            baths = Catalog.number(p.get("baths"));
            minPrice = Catalog.number(p.get("minPrice"));
            maxPrice = Catalog.number(p.get("maxPrice"));
        }

        /** A building matches when one of its units does. */
        boolean matches(Listing l) {
            return l.isBuilding() ? l.units.stream().anyMatch(this::matchesOne) : matchesOne(l);
        }

        private boolean matchesOne(Listing l) {
            return l.beds >= beds && l.baths >= baths && l.ownPrice >= minPrice
                    && (maxPrice <= 0 || l.ownPrice <= maxPrice);
        }

        String describe() {
            List<String> parts = new ArrayList<>();
            if (beds > 0) {
                parts.add(beds + "+ beds");
            }
            if (baths > 0) {
                parts.add(Catalog.decimal(baths) + "+ baths");
            }
            if (minPrice > 0 && maxPrice > 0) {
                parts.add(Catalog.shortMoney(minPrice) + "-" + Catalog.shortMoney(maxPrice));
            } else if (minPrice > 0) {
                parts.add(Catalog.shortMoney(minPrice) + "+");
            } else if (maxPrice > 0) {
                parts.add("up to " + Catalog.shortMoney(maxPrice));
            }
            return parts.isEmpty() ? "All homes" : String.join(", ", parts);
        }
    }

    // ---- agents and offices ----

    People findPeople(boolean agents, Map<String, String> p) throws StubError {
        People result = new People();
        List<Place> pool = new ArrayList<>(agents ? data.agents : data.offices);
        String first = opt(p, "fName");
        String last = opt(p, "lName");
        String office = opt(p, "officename");
        pool.removeIf(a -> {
            String name = a.get("name");
            int space = name.lastIndexOf(' ');
            return (agents && first != null && !has(name.substring(0, Math.max(space, 0)), first))
                    || (agents && last != null && !has(name.substring(space + 1), last))
                    || (!agents && office != null && !has(name, office));
        });
        Element tab = Xml.child(data.refines, agents ? "agentSearch" : "officeSearch");
        for (Element refine : Xml.children(tab, "refineOptions")) {
            String param = refine.getAttribute("parameter");
            String wanted = opt(p, param);
            if (wanted != null && !wanted.equalsIgnoreCase("any")) {
                pool.removeIf(a -> Arrays.stream(a.get(param).split(",")).noneMatch(v -> v.trim().equalsIgnoreCase(wanted)));
            }
        }
        boolean structured = Arrays.asList("number", "street", "zip", "city", "state").stream().anyMatch(k -> opt(p, k) != null);
        String address = opt(p, "address");
        if (structured) {
            pool.removeIf(a -> !atPlace(a, p));
        } else if (address != null) {
            List<String> words = words(address);
            Map<String, Place> meant = new LinkedHashMap<>();
            Map<String, Boolean> cityLevel = new LinkedHashMap<>();
            for (Place o : data.offices) {
                if (containsAll(o.address(), words)) {
                    boolean cityLevelMatch = containsAll(o.get("city") + " " + o.get("state") + " " + o.get("zip"), words);
                    String key = cityLevelMatch ? o.get("city") + "|" + o.get("state") : o.address();
                    meant.putIfAbsent(key, o);
                    cityLevel.putIfAbsent(key, cityLevelMatch);
                }
            }
            if (meant.size() > 1) {
                result.addresses.addAll(meant.values());
                result.cityOnly.addAll(cityLevel.values());
                return result;
            }
            Place target = meant.isEmpty() ? null : meant.values().iterator().next();
            boolean wholeCity = target != null && cityLevel.values().iterator().next();
            pool.removeIf(a -> target == null || !(wholeCity
                    ? a.get("city").equals(target.get("city")) && a.get("state").equals(target.get("state"))
                    : a.address().equals(target.address())));
        }
        double[] from = latLon(p, "latitude", "longitude");
        if (from != null) {
            double radius = Double.parseDouble(data.setting("agentRadius"));
            pool.removeIf(a -> Geo.miles(from[0], from[1], a.lat(), a.lon()) > radius);
            pool.sort(Comparator.comparingDouble(a -> Geo.miles(from[0], from[1], a.lat(), a.lon())));
        }
        if (pool.isEmpty()) {
            throw new StubError("02001", agents ? "No agents matched your search." : "No offices matched your search.");
        }
        int start = Math.max(1, integer(opt(p, "startindex"), 1)) - 1;
        int size = integer(opt(p, "resultsize"), 10);
        size = size > 0 ? size : 10;
        result.found.addAll(pool.subList(Math.min(start, pool.size()), Math.min(start + size, pool.size())));
        return result;
    }

    /** Whether an agent or office is at the place given by number/street/zip/city/state/country. */
    private static boolean atPlace(Place a, Map<String, String> p) {
        String number = "0".equals(opt(p, "number")) ? null : opt(p, "number");
        String street = opt(p, "street");
        String zip = opt(p, "zip");
        String city = opt(p, "city");
        String state = opt(p, "state");
        String country = opt(p, "country");
        return (number == null || a.get("street").startsWith(number + " "))
                && (street == null || containsAll(a.get("street"), words(street)))
                && (zip == null || a.get("zip").replace(" ", "").equalsIgnoreCase(zip.replace(" ", "")))
                && (city == null || a.get("city").equalsIgnoreCase(city))
                && (state == null || a.get("state").equalsIgnoreCase(state))
                && (country == null || a.get("country").equalsIgnoreCase(country));
    }

    // ---- text helpers ----

    static String opt(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    static int integer(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A position from two parameters; null when missing, unreadable or 0,0 (what "unknown" looks like). */
    static double[] latLon(Map<String, String> p, String latName, String lonName) {
        try {
            double[] at = {Double.parseDouble(p.get(latName).trim()), Double.parseDouble(p.get(lonName).trim())};
            return at[0] == 0 && at[1] == 0 ? null : at;
        } catch (RuntimeException missingOrUnreadable) {
            return null;
        }
    }

    /** Lower-case words, common street words shortened ("Street" is "st"). */
    static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(ABBREVIATIONS.getOrDefault(w, w));
            }
        }
        return words;
    }

    static boolean containsAll(String text, List<String> wanted) {
        return words(text).containsAll(wanted);
    }

    private static boolean has(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static List<String> nonNull(String... values) {
        List<String> list = new ArrayList<>();
        for (String v : values) {
            if (v != null && !v.trim().isEmpty()) {
                list.add(v.trim());
            }
        }
        return list;
    }
}
