/*
 * Part of the stub server: a small stand-in for the app's real server, written for this project.
 * This file loads the data files (stubdata/*.xml on the class path, or stubs/data/ when run from
 * the project directory) and writes listings, brands and the menu into answers, computing what
 * the data leaves out: prices as shown, baths, pictures, distances, price changes, open houses.
 */
package stubserver;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/** The data of one server instance: listings, brands, menu, settings, agents and offices. */
final class Catalog {
    static final DateTimeFormatter OPEN_HOUSE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** One listing of listings.xml; a building has units, a unit has a building. */
    static final class Listing {
        final Element el;
        final String id;
        final String applicationType;
        final String street;
        final String unit;
        final String city;
        final String state;
        final String zip;
        final String listingNumber;
        final double lat;
        final double lon;
        final long ownPrice;
        final int beds;
        final double baths;
        final int photos;
        Listing building;
        final List<Listing> units = new ArrayList<>();

        Listing(Element el) {
            this.el = el;
            Element da = Xml.child(el, "displayAttributes");
            Element lid = da == null ? null : Xml.child(da, "listingid");
            id = el.getAttribute("id");
            applicationType = el.getAttribute("applicationType");
            street = Xml.childText(el, "street");
            unit = Xml.childText(el, "unit");
            city = Xml.childText(el, "city");
            state = Xml.childText(el, "state");
            zip = Xml.childText(el, "zip");
            listingNumber = lid == null ? null : lid.getAttribute("value");
            lat = Double.parseDouble(el.getAttribute("lat"));
            lon = Double.parseDouble(el.getAttribute("lon"));
            ownPrice = number(Xml.childText(el, "price"));
            beds = (int) number(Xml.childText(da, "beds"));
            baths = number(Xml.childText(da, "fullbaths")) + 0.5 * number(Xml.childText(da, "halfbaths"));
            photos = el.hasAttribute("photos") ? Integer.parseInt(el.getAttribute("photos")) : 1;
        }

        boolean isBuilding() {
            return !units.isEmpty();
        }

        /** A building's price is that of its cheapest unit. */
        long price() {
            return isBuilding() ? units.stream().mapToLong(u -> u.ownPrice).min().getAsLong() : ownPrice;
        }

        boolean isRent() {
            return "FOR_RENT".equals(applicationType);
        }

        String streetLine() {
            return unit == null ? street : street + " #" + unit;
        }

        String address() {
            return streetLine() + ", " + city + ", " + state + " " + zip;
        }

        String displayPrice() {
            if (isBuilding()) {
                long max = units.stream().mapToLong(u -> u.ownPrice).max().getAsLong();
                return money(price()) + " - " + money(max);
            }
            return money(ownPrice) + (isRent() ? "/mo" : "");
        }

        String bedsText() {
            if (isBuilding()) {
                int min = units.stream().mapToInt(u -> u.beds).min().getAsInt();
                int max = units.stream().mapToInt(u -> u.beds).max().getAsInt();
                return min == max ? String.valueOf(min) : min + "-" + max;
            }
            return beds > 0 ? String.valueOf(beds) : null;
        }

        String bathsText() {
            return baths > 0 ? decimal(baths) : null;
        }
    }

    /** An office or an agent of officeagent.xml; an agent is found where its office is. */
    static final class Place {
        final Element el;
        final Element office;

        Place(Element el, Element office) {
            this.el = el;
            this.office = office;
        }

        String get(String name) {
            return el.hasAttribute(name) || office == null ? el.getAttribute(name) : office.getAttribute(name);
        }

        double lat() {
            return Double.parseDouble(get("lat"));
        }

        double lon() {
            return Double.parseDouble(get("lon"));
        }

        String address() {
            return get("street") + ", " + get("city") + ", " + get("state") + " " + get("zip");
        }
    }

    final Element config;
    final Element menu;
    final Element refines;
    final String homeBrand;
    final Map<String, Element> brands = new LinkedHashMap<>();
    final Map<String, Element> sources = new LinkedHashMap<>();
    /** Listings shown by searches, in data order (buildings yes, units no). */
    final List<Listing> listings = new ArrayList<>();
    /** Every listing by id, units included. */
    final Map<String, Listing> byId = new LinkedHashMap<>();
    final List<Place> offices = new ArrayList<>();
    final List<Place> agents = new ArrayList<>();

    Catalog() {
        config = load("config.xml");
        menu = load("menu.xml");
        Element brandsRoot = load("brands.xml");
        homeBrand = brandsRoot.getAttribute("home");
        for (Element b : Xml.children(brandsRoot, "brinfo")) {
            brands.put(Xml.childText(b, "brandCode").toUpperCase(Locale.ROOT), b);
        }
        Element listingsRoot = load("listings.xml");
        for (Element s : Xml.children(listingsRoot, "source")) {
            sources.put(s.getAttribute("code"), Xml.child(s, "disclaimer"));
        }
        List<Element> properties = Xml.children(listingsRoot, "property");
        Map<String, Element> elements = new LinkedHashMap<>();
        for (Element p : properties) {
            elements.put(p.getAttribute("id"), p);
        }
        for (Element p : properties) {
            Element b = elements.get(p.getAttribute("building"));
            if (b != null) {
                inherit(p, b);
            }
            byId.put(p.getAttribute("id"), new Listing(p));
        }
        for (Listing l : byId.values()) {
            Listing b = byId.get(l.el.getAttribute("building"));
            if (b != null) {
                l.building = b;
                b.units.add(l);
            } else {
                listings.add(l);
            }
        }
        for (Listing l : listings) {
            l.units.sort(java.util.Comparator.comparingLong(u -> number(u.unit)));
        }
        Element oa = load("officeagent.xml");
        refines = Xml.child(oa, "officeagentRefines");
        Map<String, Element> officeById = new LinkedHashMap<>();
        for (Element o : Xml.children(oa, "office")) {
            officeById.put(o.getAttribute("id"), o);
            offices.add(new Place(o, null));
        }
        for (Element a : Xml.children(oa, "agent")) {
            agents.add(new Place(a, officeById.get(a.getAttribute("office"))));
        }
    }

    /** A unit takes what it does not say itself from its building. */
    private static void inherit(Element unit, Element building) {
        for (String attr : new String[] {"lat", "lon", "source", "applicationType"}) {
            if (!unit.hasAttribute(attr) && building.hasAttribute(attr)) {
                unit.setAttribute(attr, building.getAttribute(attr));
            }
        }
        for (String name : new String[] {"street", "city", "state", "zip", "courtesy"}) {
            Element own = Xml.child(unit, name);
            Element theirs = Xml.child(building, name);
            if (own == null && theirs != null) {
                unit.appendChild(theirs.cloneNode(true));
            }
        }
    }

    private static Element load(String file) {
        InputStream in = Catalog.class.getResourceAsStream("/stubdata/" + file);
        try {
            if (in == null) {
                in = Files.newInputStream(Path.of("stubs", "data", file));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Stub data " + file + " is neither on the class path nor in stubs/data", e);
        }
        return Xml.parse(in);
    }

    String setting(String name) {
        return config.getAttribute(name);
    }

    Element brand(String code) {
        return code == null ? null : brands.get(code.toUpperCase(Locale.ROOT));
    }

    // ---- writing into answers ----

    void writeBrand(Xml x, Element parent, String code) {
        Element b = brand(code);
        x.copy(parent, b != null ? b : brand(homeBrand));
    }

    /** The main menu, with an icon URL for each item made from its name. */
    void writeMenu(Xml x, Element parent, String base) {
        Element m = x.copy(parent, menu);
        for (Element item : Xml.children(Xml.child(m, "menu"), "menuItem")) {
            if (Xml.child(item, "icon") == null) {
                x.image(item, "icon", base + "Image?name=" + encode(Xml.childText(item, "name")));
            }
        }
    }

    /**
     * Writes one listing with everything the app shows. from: the searcher's lat/lon, or null
     * when unknown (then no distance).
     */
    Element writeListing(Xml x, Element parent, Listing l, double[] from, String base) {
        Element p = x.copy(parent, l.el);
        if (l.isBuilding()) {
            p.setAttribute("units", String.valueOf(l.units.size()));
            x.text(p, "price", l.price());
        }
        if (from != null) {
            x.text(p, "distance", miles(Geo.miles(from[0], from[1], l.lat, l.lon)));
        }
        String pic = base + "Image?name=listing-" + l.id;
        x.image(p, "thumbnail", pic);
        for (int i = 1; i <= l.photos; i++) {
            x.image(p, "image", pic + "-" + i);
        }
        Element da = Xml.child(p, "displayAttributes");
        if (da == null) {
            da = x.el(p, "displayAttributes");
        }
        x.text(da, "displayPrice", l.displayPrice());
        if (Xml.child(da, "beds") == null) {
            x.text(da, "beds", l.bedsText());
        }
        x.text(da, "baths", l.bathsText());
        if (Xml.child(da, "listingstatus") == null) {
            x.text(da, "listingstatus", "Active");
        }
        Element indicators = Xml.child(p, "indicators");
        if (indicators != null) {
            for (Element ind : Xml.children(indicators, "indicator")) {
                completeIndicator(x, ind, l.price());
            }
        }
        Element disclaimer = sources.get(l.el.getAttribute("source"));
        if (disclaimer != null && Xml.child(p, "details") == null) {
            x.copy(x.el(p, "details"), disclaimer);
        }
        return p;
    }

    /** Fills a price change's percent and direction and an open house's display text. */
    private void completeIndicator(Xml x, Element ind, long price) {
        String type = ind.getAttribute("type");
        Element pc = Xml.child(ind, "pchange");
        if ("PR".equals(type) && pc != null) {
            long previous = number(pc.getAttribute("previousPrice"));
            boolean down = price < previous;
            pc.setAttribute("percentChange", decimal(Math.round(Math.abs(price - previous) * 1000.0 / previous) / 10.0));
            pc.setAttribute("changeDirection", down ? "D" : "U");
            if (Xml.child(ind, "message") == null) {
                x.text(ind, "message", (down ? "Price reduced from " : "Price raised from ") + money(previous));
            }
        }
        for (Element s : Xml.children(ind, "schedule")) {
            if (!s.hasAttribute("display")) {
                LocalDateTime start = LocalDateTime.parse(s.getAttribute("startTime"), OPEN_HOUSE);
                LocalDateTime end = LocalDateTime.parse(s.getAttribute("endTime"), OPEN_HOUSE);
                DateTimeFormatter day = DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US);
                DateTimeFormatter time = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
                s.setAttribute("display", ("B".equals(s.getAttribute("type")) ? "Broker open " : "")
                        + start.format(day) + ", " + start.format(time) + " - " + end.format(time));
            }
        }
    }

    // ---- formatting ----

    static long number(String s) {
        if (s == null) {
            return 0;
        }
        String digits = s.replaceAll("[^0-9.]", "");
        return digits.isEmpty() ? 0 : (long) Double.parseDouble(digits);
    }

    static String money(long amount) {
        return "$" + NumberFormat.getIntegerInstance(Locale.US).format(amount);
    }

    /** "$250k", "$1.2M": prices in few characters. */
    static String shortMoney(long amount) {
        if (amount >= 1_000_000) {
            return "$" + decimal(Math.round(amount / 100_000.0) / 10.0) + "M";
        }
        return amount >= 1000 ? "$" + decimal(Math.round(amount / 100.0) / 10.0) + "k" : "$" + amount;
    }

    static String decimal(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static String miles(double miles) {
        return (miles < 10 ? String.format(Locale.US, "%.1f", miles) : String.valueOf(Math.round(miles))) + " mi";
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Great-circle distance. */
    static final class Geo {
        static double miles(double lat1, double lon1, double lat2, double lon2) {
            double dLat = Math.toRadians(lat2 - lat1);
            double dLon = Math.toRadians(lon2 - lon1);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
            return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
    }
}
