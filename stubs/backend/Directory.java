// Stand-in for the app's back-end server: the directory data (stubs/backend/data.json) and the
// searches the server's endpoints answer over it (yellow and white pages, what's near, category
// type-ahead, reviews, caller id, geocoding and reverse geocoding). Every answer is computed from
// the request parameters and the data.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads data.json once into a shared instance, indexing category names and every logo and photo
 * name, then answers each endpoint path by filtering the businesses, people or places lists
 * against the request parameters. Text queries are compared after norm folds case, accents and
 * final sigma; queries that look like phone numbers are compared as digit-only numbers instead.
 * Where then keeps or drops each match by radius or municipality and gives its distance in metres.
 * Matches are sorted by distance or name, then by a seeded hash and id, and page cuts them to
 * start and limit. Malformed numeric parameters raise IllegalArgumentException.
 */
final class Directory {
    private static final int REVIEWS_PER_PAGE = 10;
    private static final int MAX_PLACES = 20;
    private static final Path DATA = Paths.get("stubs", "backend", "data.json");
    private static Directory shared;

    private final Map<Long, String> categories = new LinkedHashMap<>();
    private final List<JSONObject> businesses, people, places;
    private final Set<String> images = new HashSet<>();

    private Directory(JSONObject data) throws JSONException {
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++)
            categories.put(cats.getJSONObject(i).getLong("id"), cats.getJSONObject(i).getString("name"));
        businesses = list(data.getJSONArray("businesses"));
        people = list(data.getJSONArray("people"));
        places = list(data.getJSONArray("places"));
        for (JSONObject b : businesses) {
            if (b.has("logo"))
                images.add(b.getString("logo"));
            images.addAll(strings(b, "photos"));
        }
    }

    /** The data set, read once per class loader from data.json (see {@link #find}). */
    static synchronized Directory get() {
        if (shared == null) {
            try {
                shared = new Directory(new JSONObject(readData()));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read the back-end data " + DATA, e);
            }
        }
        return shared;
    }

    private static String readData() throws IOException {
        String file = System.getProperty("backend.data");
        Path path = file != null ? Paths.get(file) : find(DATA);
        if (path == null)
            throw new IOException("not found: run from the project root or set -Dbackend.data=<file>");
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    /**
     * Looks for a project file from the working directory upwards, then from the place the
     * compiled classes come from (target/classes) upwards. Null when it is in neither.
     */
    static Path find(Path relative) {
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(Directory.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source (unusual class loader): the working directory has to do
        }
        for (Path start : starts)
            for (Path dir = start; dir != null; dir = dir.getParent())
                if (Files.isRegularFile(dir.resolve(relative)))
                    return dir.resolve(relative);
        return null;
    }

    boolean hasImage(String name) {
        return images.contains(name);
    }

    // - - - endpoints - - -

    /** The reply to one JSON endpoint, or null for an unknown path. */
    JSONObject answer(String path, Map<String, String> p, String imageBase) throws JSONException {
        switch (path) {
            case "/yp/list": return ypList(p, imageBase);
            case "/yp/direct": return ypDirect(p, imageBase);
            case "/yp/whatsnear": return whatsNear(p);
            case "/yp/categories": return categorySearch(p);
            case "/yp/reviews": return reviews(p);
            case "/wp/list": return wpList(p);
            case "/callerid": return callerId(p, imageBase);
            case "/geo/reverse": return reverse(p);
            case "/geo/geocode": return geocode(p, false);
            case "/geo/freetext": return geocode(p, true);
            default: return null;
        }
    }

    private JSONObject ypList(Map<String, String> p, String img) throws JSONException {
        Set<Long> codes = codes(p.get("categoryCodes"));
        String what = text(p, "what");
        boolean freeText = !"0".equals(p.get("freeText"));
        Where where = new Where(p);
        List<Hit> hits = new ArrayList<>();
        for (JSONObject b : businesses) {
            if (!codes.isEmpty() && Collections.disjoint(codes, categoryIds(b)))
                continue;
            if (!what.isEmpty() && !ypMatches(b, what, freeText))
                continue;
            long d = where.measure(b);
            if (d >= 0)
                hits.add(new Hit(b, d));
        }
        sort(hits, p, b -> norm(b.optString("name")));
        return page(hits, p, h -> ypRow(h.record, h.distance, img, false));
    }

    private boolean ypMatches(JSONObject b, String what, boolean freeText) throws JSONException {
        if (phoneLike(what))
            return phonesOf(b).contains(phone(what));
        if (!freeText) {
            for (long id : categoryIds(b))
                if (same(categories.get(id), what))
                    return true;
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (String key : new String[] {"name", "smallDescription", "longDescription", "address", "district"})
            text.append(b.optString(key)).append(' ');
        for (long id : categoryIds(b))
            text.append(categories.get(id)).append(' ');
        return containsAll(norm(text.toString()), tokens(what));
    }

    private JSONObject ypDirect(Map<String, String> p, String img) throws JSONException {
        JSONArray rows = new JSONArray();
        JSONObject b = business(p.get("id"));
        if (b != null)
            rows.put(ypRow(b, 0, img, false));
        return ok().put("total", rows.length()).put("rows", rows);
    }

    private JSONObject whatsNear(Map<String, String> p) throws JSONException {
        Double x = number(p, "x"), y = number(p, "y");
        if (x == null || y == null)
            throw new IllegalArgumentException("x and y are required");
        double range = range(p);
        JSONArray rows = new JSONArray();
        for (long id : codes(p.get("categoryCodes"))) {
            int count = 0;
            double nearest = Double.MAX_VALUE;
            for (JSONObject b : businesses) {
                if (!categoryIds(b).contains(id) || !hasXY(b))
                    continue;
                double km = km(y, x, b.getDouble("y"), b.getDouble("x"));
                if (km <= range) {
                    count++;
                    nearest = Math.min(nearest, km);
                }
            }
            if (count > 0)
                rows.put(new JSONObject().put("categoryId", id).put("description", categories.get(id))
                        .put("count", count).put("distance", Math.round(nearest * 1000)));
        }
        return ok().put("total", rows.length()).put("rows", rows);
    }

    private JSONObject categorySearch(Map<String, String> p) throws JSONException {
        String q = norm(p.get("query"));
        int limit = integer(p, "limit", Integer.MAX_VALUE);
        List<Map.Entry<Long, String>> found = new ArrayList<>();
        for (Map.Entry<Long, String> c : categories.entrySet())
            if (!q.isEmpty() && norm(c.getValue()).contains(q))
                found.add(c);
        found.sort(Comparator.comparing((Map.Entry<Long, String> c) -> !norm(c.getValue()).startsWith(q))
                .thenComparing(c -> norm(c.getValue())));
        JSONArray rows = new JSONArray();
        for (Map.Entry<Long, String> c : found.subList(0, Math.min(limit, found.size())))
            rows.put(new JSONObject().put("categoryId", c.getKey()).put("description", c.getValue()));
        return ok().put("total", found.size()).put("rows", rows);
    }

    private JSONObject reviews(Map<String, String> p) throws JSONException {
        JSONObject b = business(text(p, "entryId"));
        List<JSONObject> all = b == null ? new ArrayList<>() : list(b.optJSONArray("reviews"));
        all.sort(Comparator.comparing((JSONObject r) -> OffsetDateTime.parse(r.optString("date"))).reversed());
        int page = integer(p, "page", 1);
        int pages = (all.size() + REVIEWS_PER_PAGE - 1) / REVIEWS_PER_PAGE;
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * REVIEWS_PER_PAGE; i < Math.min(all.size(), page * REVIEWS_PER_PAGE); i++) {
            JSONObject r = all.get(i);
            result.put(new JSONObject().put("username", r.getString("username")).put("date", r.getString("date"))
                    .put("subject", r.getString("subject")).put("body", r.getString("body")));
        }
        JSONObject paging = new JSONObject().put("page", page).put("totalPages", pages).put("total", all.size());
        return ok().put("result", result).put("paging", paging);
    }

    private JSONObject wpList(Map<String, String> p) throws JSONException {
        String who = text(p, "who");
        Where where = new Where(p);
        List<Hit> hits = new ArrayList<>();
        for (JSONObject person : people) {
            if (!who.isEmpty() && !(phoneLike(who) ? strings(person, "phones").contains(phone(who))
                    : containsAll(norm(person.optString("lastName") + " " + person.optString("firstName")), tokens(who))))
                continue;
            long d = where.measure(person);
            if (d >= 0)
                hits.add(new Hit(person, d));
        }
        sort(hits, p, r -> norm(r.optString("lastName") + " " + r.optString("firstName")));
        return page(hits, p, h -> wpRow(h.record, h.distance, false));
    }

    private JSONObject callerId(Map<String, String> p, String img) throws JSONException {
        JSONArray result = new JSONArray();
        String numbers = p.get("numbers");
        if (numbers != null) {
            for (String raw : numbers.split(",", -1)) {
                String number = phone(raw);
                JSONArray items = new JSONArray();
                if (!number.isEmpty()) {
                    for (JSONObject b : businesses)
                        if (phonesOf(b).contains(number))
                            items.put(ypRow(b, 0, img, true));
                    for (JSONObject person : people)
                        if (strings(person, "phones").contains(number))
                            items.put(wpRow(person, 0, true));
                }
                result.put(items);
            }
        }
        return ok().put("result", result);
    }

    private JSONObject reverse(Map<String, String> p) throws JSONException {
        Double x = number(p, "x"), y = number(p, "y");
        if (x == null || y == null)
            throw new IllegalArgumentException("x and y are required");
        JSONObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (boolean streetsOnly : new boolean[] {true, false}) {
            for (JSONObject place : places) {
                if (streetsOnly && place.optString("address").isEmpty())
                    continue;
                double km = km(y, x, place.getDouble("y"), place.getDouble("x"));
                if (km < bestKm) {
                    bestKm = km;
                    best = place;
                }
            }
            if (best != null)
                break;
        }
        return ok().put("result", address(best, new JSONObject()));
    }

    private JSONObject geocode(Map<String, String> p, boolean freeText) throws JSONException {
        List<String> tokens = tokens(text(p, "query"));
        List<JSONObject> all = new ArrayList<>(), some = new ArrayList<>();
        Map<JSONObject, Integer> matched = new HashMap<>();
        for (JSONObject place : places) {
            String text = norm(String.join(" ", place.optString("address"), place.optString("addressNo"),
                    place.optString("zipCode"), place.optString("district"), place.optString("dimos"), place.optString("nomos")));
            int n = 0;
            for (String t : tokens)
                if (text.contains(t))
                    n++;
            if (n > 0 && n == tokens.size())
                all.add(place);
            else if (n > 0) {
                some.add(place);
                matched.put(place, n);
            }
        }
        // the explicit (free-text) search falls back on places that match only some of the words
        if (all.isEmpty() && freeText) {
            some.sort(Comparator.comparing((JSONObject place) -> -matched.get(place)));
            all = some;
        }
        JSONArray result = new JSONArray();
        for (JSONObject place : all.subList(0, Math.min(MAX_PLACES, all.size()))) {
            JSONObject item = address(place, new JSONObject().put("x", place.getDouble("x")).put("y", place.getDouble("y")));
            if (!place.optBoolean("useXY", true))
                item.put("useXY", false);
            result.put(item);
        }
        return ok().put("result", result);
    }

    // - - - rows - - -

    private JSONObject ypRow(JSONObject b, long distance, String img, boolean typed) throws JSONException {
        JSONObject o = new JSONObject();
        if (typed)
            o.put("type", "yp");
        o.put("entryId", b.getString("id")).put("description", b.getString("name"))
                .put("smallDescription", b.optString("smallDescription"));
        JSONArray cats = new JSONArray();
        for (long id : categoryIds(b))
            cats.put(categories.get(id));
        o.put("category", cats);
        if (b.has("logo"))
            o.put("logo", img + b.getString("logo"));
        JSONArray photos = new JSONArray();
        for (String photo : strings(b, "photos"))
            photos.put(img + photo);
        o.put("photos", photos);
        place(b, o, distance);
        JSONObject phone = new JSONObject();
        for (String kind : new String[] {"landLine", "mobile", "fax"})
            phone.put(kind, new JSONArray(strings(b, kind)));
        o.put("phone", phone).put("gold", b.optBoolean("gold")).put("platinum", b.optBoolean("platinum"))
                .put("rating", b.optDouble("rating", 0));
        for (String key : new String[] {"longDescription", "email", "website", "openingHours"})
            if (b.has(key))
                o.put(key, b.getString(key));
        JSONArray reviews = b.optJSONArray("reviews");
        return o.put("reviews", reviews != null && reviews.length() > 0);
    }

    private JSONObject wpRow(JSONObject person, long distance, boolean typed) throws JSONException {
        JSONObject o = new JSONObject();
        if (typed)
            o.put("type", "wp");
        o.put("entryId", person.getString("id")).put("firstName", person.optString("firstName"))
                .put("lastName", person.optString("lastName")).put("category", person.optString("profession"));
        place(person, o, distance);
        return o.put("phone", new JSONArray(strings(person, "phones")));
    }

    private static void place(JSONObject from, JSONObject to, long distance) throws JSONException {
        to.put("x", from.optDouble("x", 0)).put("y", from.optDouble("y", 0));
        for (String key : new String[] {"address", "addressNo", "zipCode", "district"})
            to.put(key, from.optString(key));
        to.put("distance", distance);
    }

    private static JSONObject address(JSONObject place, JSONObject to) throws JSONException {
        for (String key : new String[] {"address", "addressNo", "zipCode", "district", "dimos", "nomos"})
            to.put(key, place.optString(key));
        return to;
    }

    // - - - filtering, sorting, paging - - -

    /** A matching record with its distance in metres from the searched point (0 = not measured). */
    private static final class Hit {
        final JSONObject record;
        final long distance;

        Hit(JSONObject record, long distance) {
            this.record = record;
            this.distance = distance;
        }
    }

    /** The place part of a list search: a radius around x/y, or a municipality/prefecture. */
    private static final class Where {
        final Double x, y;
        final boolean geolocated;
        final String dimos, nomos;
        final double range;

        Where(Map<String, String> p) {
            x = number(p, "x");
            y = number(p, "y");
            geolocated = "1".equals(p.get("isGeolocated"));
            dimos = text(p, "dimos");
            nomos = text(p, "nomos");
            range = range(p);
        }

        /** Metres from the searched point (0 when not measured), or -1 when r is outside the place. */
        long measure(JSONObject r) {
            boolean point = x != null && y != null;
            if (point && (geolocated || (dimos.isEmpty() && nomos.isEmpty()))) {
                if (!hasXY(r))
                    return -1;
                double km = km(y, x, r.optDouble("y"), r.optDouble("x"));
                return km > range ? -1 : geolocated ? Math.round(km * 1000) : 0;
            }
            if (!dimos.isEmpty())
                return same(dimos, r.optString("dimos")) && (nomos.isEmpty() || same(nomos, r.optString("nomos"))) ? 0 : -1;
            if (!nomos.isEmpty())
                return same(nomos, r.optString("nomos")) ? 0 : -1;
            return 0;
        }
    }

    /**
     * Orders by sortBy (distance, else name) in sortDir; ties go by a hash of the seed and
     * the id when a seed is given, then by id, so equal requests always give the same order.
     */
    private static void sort(List<Hit> hits, Map<String, String> p, Function<JSONObject, String> name) {
        String sortBy = text(p, "sortBy");
        Comparator<Hit> order = "distance".equals(sortBy) ? Comparator.comparingLong((Hit h) -> h.distance)
                : Comparator.comparing((Hit h) -> name.apply(h.record));
        if ("desc".equalsIgnoreCase(text(p, "sortDir")))
            order = order.reversed();
        String seed = text(p, "seed");
        if (!seed.isEmpty())
            order = order.thenComparingLong(h -> mix(seed + "/" + h.record.optString("id")));
        hits.sort(order.thenComparing(h -> h.record.optString("id")));
    }

    private static long mix(String s) {
        long h = 1125899906842597L;
        for (int i = 0; i < s.length(); i++)
            h = 31 * h + s.charAt(i);
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        return h ^ (h >>> 33);
    }

    private interface Row {
        JSONObject of(Hit hit) throws JSONException;
    }

    private static JSONObject page(List<Hit> hits, Map<String, String> p, Row row)
            throws JSONException {
        int start = integer(p, "start", 0), limit = integer(p, "limit", 10);
        JSONArray rows = new JSONArray();
        for (int i = start; i < hits.size() && i - start < limit; i++)
            rows.put(row.of(hits.get(i)));
        return ok().put("total", hits.size()).put("rows", rows);
    }

    // - - - helpers - - -

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private JSONObject business(String id) {
        for (JSONObject b : businesses)
            if (b.optString("id").equals(id))
                return b;
        return null;
    }

    private static List<Long> categoryIds(JSONObject b) {
        List<Long> ids = new ArrayList<>();
        JSONArray a = b.optJSONArray("categories");
        for (int i = 0; a != null && i < a.length(); i++)
            ids.add(a.optLong(i));
        return ids;
    }

    private static Set<String> phonesOf(JSONObject b) {
        Set<String> all = new HashSet<>();
        for (String kind : new String[] {"landLine", "mobile", "fax"})
            for (String number : strings(b, kind))
                all.add(phone(number));
        return all;
    }

    private static List<String> strings(JSONObject o, String key) {
        List<String> list = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++)
            list.add(a.optString(i));
        return list;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            list.add(a.optJSONObject(i));
        return list;
    }

    /** Comma-separated category ids, in order and without repeats; blank parts are skipped. */
    private static Set<Long> codes(String value) {
        Set<Long> codes = new LinkedHashSet<>();
        for (String part : value == null ? new String[0] : value.split(","))
            if (!part.trim().isEmpty())
                codes.add(parseLong(part.trim(), "categoryCodes"));
        return codes;
    }

    private static String text(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static Double number(Map<String, String> p, String key) {
        String value = text(p, key);
        if (value.isEmpty())
            return null;
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad number " + key + "=" + value);
        }
    }

    private static int integer(Map<String, String> p, String key, int fallback) {
        String value = text(p, key);
        return value.isEmpty() ? fallback : (int) parseLong(value, key);
    }

    private static long parseLong(String value, String key) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad number " + key + "=" + value);
        }
    }

    private static double range(Map<String, String> p) {
        Double range = number(p, "range");
        return range == null ? 5 : range;
    }

    private static boolean hasXY(JSONObject r) {
        return r.optDouble("x", 0) != 0 && r.optDouble("y", 0) != 0;
    }

    /** Great-circle distance in km (haversine). */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Lower case, no accents or diaeresis, final sigma as sigma, single spaces. */
    private static String norm(String s) {
        if (s == null)
            return "";
        String plain = Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.replace('ς', 'σ').replaceAll("\\s+", " ").trim();
    }

    private static List<String> tokens(String s) {
        List<String> tokens = new ArrayList<>();
        for (String t : norm(s).split(" "))
            if (!t.isEmpty())
                tokens.add(t);
        return tokens;
    }

    private static boolean containsAll(String text, List<String> tokens) {
        for (String t : tokens)
            if (!text.contains(t))
                return false;
        return true;
    }

    private static boolean same(String a, String b) {
        return norm(a).equals(norm(b));
    }

    private static boolean phoneLike(String s) {
        return s.matches("[+\\d\\s-]*\\d[+\\d\\s-]*");
    }

    /** Digits only, without a leading 0030, or a leading 30 when 12 digits remain. */
    private static String phone(String raw) {
        String digits = raw.replaceAll("\\D", "");
        if (digits.startsWith("0030"))
            return digits.substring(4);
        if (digits.startsWith("30") && digits.length() == 12)
            return digits.substring(2);
        return digits;
    }
}
