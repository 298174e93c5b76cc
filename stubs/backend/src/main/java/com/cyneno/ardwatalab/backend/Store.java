// Stand-in for the app's backend, which can't be had here: the in-memory state, its rules and the JSON shapes the app reads.
package com.cyneno.ardwatalab.backend;

import com.cyneno.ardwatalab.backend.Req.Refusal;
import com.cyneno.ardwatalab.backend.Req.Upload;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Everything the server keeps, fresh for each server start. Each public-facing method takes a request and
 * returns the whole reply envelope; a rule that refuses throws {@link Refusal}. Callers hold the lock.
 */
final class Store {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    // ---- the kinds of things kept ----

    /** A country, city, category, sub-category or unit: parent is the country of a city, the category of a sub-category. */
    static final class Named {
        final int id;
        final String name;
        final int parent;

        Named(int id, String name, int parent) {
            this.id = id;
            this.name = name;
            this.parent = parent;
        }
    }

    /** An uploaded image kept under a file name served at /uploads/. */
    static final class Pic {
        final int id;
        final String file;

        Pic(int id, String file) {
            this.id = id;
            this.file = file;
        }
    }

    static final class StoredFile {
        final byte[] bytes;
        final String mime;

        StoredFile(byte[] bytes, String mime) {
            this.bytes = bytes;
            this.mime = mime;
        }
    }

    static final class User {
        int id;
        String name, email, phone, password, type;
        Integer countryId;
        List<Integer> cityIds = new ArrayList<>();
        String image = "";
        String viewPhone = "on";
        final Set<String> devices = new LinkedHashSet<>();
        // contractor's company data
        String companyId;
        String company = "", experience = "", address = "", companyPhone = "", commercial = "", desc = "";
        int able;
        Integer categoryId;
        List<Integer> subCategoryIds = new ArrayList<>();
        final List<Pic> pics = new ArrayList<>();

        boolean isContractor() {
            return "contractor".equals(type);
        }
    }

    static final class Product {
        int id, ownerId, subCategoryId, cityId;
        String type, name, address = "", desc, phone, created;
        Double lat, lng;
        double from, to;
        boolean showPhone;
        Integer unitId;
        final List<Pic> images = new ArrayList<>();
    }

    static final class Comment {
        int id, productId, userId;
        String text, created;
    }

    static final class Room {
        int id, a, b;

        boolean has(int userId) {
            return a == userId || b == userId;
        }

        int other(int userId) {
            return a == userId ? b : a;
        }
    }

    static final class Message {
        int id, roomId, senderId, receiverId;
        String text, created;
        boolean read;
    }

    static final class Notice {
        int id, userId;
        String refId, type, msg, created;
        boolean read;
    }

    static final class Rating {
        int id, userId, raterId;
        double rate;
        String comment, created, updated;
    }

    static final class Contact {
        int id;
        String name, email, phone, message, created;
    }

    static final class ResetCode {
        final String code;
        int wrongTries;
        boolean verified;

        ResetCode(String code) {
            this.code = code;
        }
    }

    // ---- the state ----

    private final Map<Integer, Named> countries = new LinkedHashMap<>();
    private final Map<Integer, Named> cities = new LinkedHashMap<>();
    private final Map<Integer, Named> categories = new LinkedHashMap<>();
    private final Map<Integer, Named> subCategories = new LinkedHashMap<>();
    private final Map<Integer, Named> units = new LinkedHashMap<>();
    private String about = "", terms = "";

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<Integer, LinkedHashSet<Integer>> favourites = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private final Map<Integer, Notice> notices = new LinkedHashMap<>();
    private final Map<Integer, Rating> ratings = new LinkedHashMap<>();
    private final List<Contact> contacts = new ArrayList<>();
    private final Map<Integer, ResetCode> resetCodes = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, Integer> counters = new LinkedHashMap<>();
    private final Random random = new SecureRandom();
    private String base = "";

    /** A fresh state from seed.json on the class path. */
    static Store fromSeed() {
        Store s = new Store();
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json is missing from the class path");
            }
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement c : seed.getAsJsonArray("countries")) {
                Named country = s.named(s.countries, c.getAsJsonObject(), 0);
                for (JsonElement city : c.getAsJsonObject().getAsJsonArray("cities")) {
                    s.named(s.cities, city.getAsJsonObject(), country.id);
                }
            }
            for (JsonElement c : seed.getAsJsonArray("categories")) {
                Named category = s.named(s.categories, c.getAsJsonObject(), 0);
                for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("subcategories")) {
                    s.named(s.subCategories, sub.getAsJsonObject(), category.id);
                }
            }
            for (JsonElement u : seed.getAsJsonArray("units")) {
                s.named(s.units, u.getAsJsonObject(), 0);
            }
            s.about = seed.get("about").getAsString();
            s.terms = seed.get("terms").getAsString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    private Named named(Map<Integer, Named> into, JsonObject o, int parent) {
        Named n = new Named(o.get("id").getAsInt(), o.get("name").getAsString(), parent);
        into.put(n.id, n);
        return n;
    }

    void setBase(String base) {
        this.base = base;
    }

    StoredFile file(String name) {
        return files.get(name);
    }

    /** The last password-reset code made for this email, or null: the mailbox this stand-in doesn't have. */
    String resetCodeFor(String email) {
        User u = userByEmail(email);
        ResetCode rc = u == null ? null : resetCodes.get(u.id);
        return rc == null ? null : rc.code;
    }

    // ---- envelopes ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return obj("key", "success", "value", "1", "msg", msg, "data", data);
    }

    static Map<String, Object> forgetReply(boolean success, Integer userId, String msg) {
        return obj("code", success ? 200 : 400, "key", success ? "success" : "fail", "user_id", userId,
                "value", success ? "1" : "0", "msg", msg);
    }

    // ---- look-ups and small helpers ----

    private int next(String kind) {
        return counters.merge(kind, 1, Integer::sum);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private String url(String file) {
        return file == null || file.isEmpty() ? "" : base + "/uploads/" + file;
    }

    private String keep(Upload up) {
        String ext = "";
        int dot = up.fileName.lastIndexOf('.');
        if (dot >= 0 && dot < up.fileName.length() - 1) {
            ext = up.fileName.substring(dot).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "");
        }
        String name = "img" + next("file") + ext;
        String mime = null;
        try {
            mime = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(up.bytes));
        } catch (IOException ignored) {
            // no guess from the bytes; try the name
        }
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromName(up.fileName);
        }
        files.put(name, new StoredFile(up.bytes, mime == null ? "application/octet-stream" : mime));
        return name;
    }

    private void addPics(List<Pic> into, List<Upload> uploads) {
        for (Upload up : uploads) {
            into.add(new Pic(next("pic"), keep(up)));
        }
    }

    private User needUser(Req r, String field) {
        User u = users.get(r.needInt(field));
        if (u == null) {
            throw new Refusal("Unknown user");
        }
        return u;
    }

    /** The user named by an optional field (a viewer), or null for a guest. */
    private User optUser(Req r, String field) {
        try {
            Integer id = r.optInt(field);
            return id == null ? null : users.get(id);
        } catch (Refusal notANumber) {
            return null;
        }
    }

    private Product needProduct(Req r) {
        Product p = products.get(r.needInt("product_id"));
        if (p == null) {
            throw new Refusal("Unknown product");
        }
        return p;
    }

    private static Named known(Map<Integer, Named> in, Integer id, String what) {
        Named n = id == null ? null : in.get(id);
        if (n == null) {
            throw new Refusal("Unknown " + what);
        }
        return n;
    }

    private User userByEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private User userByPhone(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone.trim())).findFirst().orElse(null);
    }

    private static void checkEmail(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Refusal("The email is not valid");
        }
    }

    private static boolean truthy(String v) {
        return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on") || v.equals("1");
    }

    /** A list of ids sent as a JSON array (of numbers, or of objects with "id"), or as "1,2,3". */
    static List<Integer> ids(Req r, String field) {
        String v = r.get(field);
        List<Integer> out = new ArrayList<>();
        if (v.isEmpty() || v.equals("null") || v.equals("[]")) {
            return out;
        }
        try {
            if (v.startsWith("[")) {
                for (JsonElement e : JsonParser.parseString(v).getAsJsonArray()) {
                    JsonElement id = e.isJsonObject() ? e.getAsJsonObject().get("id") : e;
                    out.add(Integer.parseInt(id.getAsString().trim()));
                }
            } else {
                for (String part : v.split("[,\\s]+")) {
                    if (!part.isEmpty()) {
                        out.add(Integer.parseInt(part));
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new Refusal("The field " + field + " is not a list of ids");
        }
        return out.stream().distinct().collect(Collectors.toList());
    }

    private double averageRate(int userId) {
        return ratings.values().stream().filter(x -> x.userId == userId).mapToDouble(x -> x.rate).average().orElse(0);
    }

    private Room room(int a, int b) {
        for (Room r : rooms.values()) {
            if (r.has(a) && r.has(b)) {
                return r;
            }
        }
        Room r = new Room();
        r.id = next("room");
        r.a = a;
        r.b = b;
        rooms.put(r.id, r);
        return r;
    }

    private Notice notify(int userId, String type, String refId, String msg) {
        Notice n = new Notice();
        n.id = next("notice");
        n.userId = userId;
        n.type = type;
        n.refId = refId;
        n.msg = msg;
        n.created = now();
        notices.put(n.id, n);
        return n;
    }

    private static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    // ---- JSON shapes the app reads ----

    private static Map<String, Object> item(Named n) {
        return obj("id", String.valueOf(n.id), "name", n.name);
    }

    private List<Map<String, Object>> children(Map<Integer, Named> in, int parent) {
        return in.values().stream().filter(n -> n.parent == parent).map(Store::item).collect(Collectors.toList());
    }

    private Map<String, Object> category(Named c) {
        Map<String, Object> m = item(c);
        m.put("subcategories", children(subCategories, c.id));
        return m;
    }

    private String phoneFor(User u, User viewer) {
        return "on".equals(u.viewPhone) || (viewer != null && viewer.id == u.id) ? u.phone : "";
    }

    /** UserModel. */
    private Map<String, Object> userJson(User u) {
        return obj("id", u.id, "name", u.name, "email", u.email, "phone", u.phone, "image", url(u.image),
                "type", u.type, "company", u.company, "company_id", u.companyId,
                "country_id", u.countryId, "cities", u.cityIds, "view_phone", u.viewPhone);
    }

    /** HomeModel (and profile.Product). */
    private Map<String, Object> homeJson(Product p) {
        User owner = users.get(p.ownerId);
        return obj("city", cities.get(p.cityId).name, "created_at", p.created, "id", p.id,
                "image", p.images.isEmpty() ? "" : url(p.images.get(0).file), "name", p.name, "user", owner.name,
                "type", p.type.equals("order") ? "Offer" : "Request", "user_type", owner.type);
    }

    private List<Map<String, Object>> pics(List<Pic> pics) {
        return pics.stream().map(x -> obj("id", x.id, "image", url(x.file))).collect(Collectors.toList());
    }

    /** CommentModel, as the viewer sees it (chats is the viewer's room with the commenter). */
    private Map<String, Object> commentJson(Comment c, User viewer) {
        User u = users.get(c.userId);
        double rate = averageRate(u.id);
        String chats = viewer != null && viewer.id != u.id ? String.valueOf(room(viewer.id, u.id).id) : null;
        return obj("id", c.id, "user_id", u.id, "name", u.name, "comment", c.text, "date", c.created, "rate", rate,
                "image", url(u.image), "chats", chats,
                "user", obj("id", u.id, "name", u.name, "email", u.email, "rate", rate, "phone", phoneFor(u, viewer)));
    }

    /** ProductDetails. */
    private Map<String, Object> detailsJson(Product p, User viewer) {
        User owner = users.get(p.ownerId);
        Named sub = subCategories.get(p.subCategoryId);
        Named category = categories.get(sub.parent);
        Named city = cities.get(p.cityId);
        Named country = countries.get(city.parent);
        Named unit = p.unitId == null ? null : units.get(p.unitId);
        boolean own = viewer != null && viewer.id == owner.id;
        return obj("id", p.id, "images", pics(p.images), "name", p.name,
                "category", category.name, "category_id", category.id,
                "sub_category", sub.name, "sub_category_id", sub.id, "city_id", city.id, "city", city.name,
                "address", p.address, "lat", p.lat, "lng", p.lng, "type", p.type,
                "user", owner.name, "user_id", owner.id,
                "user_ads", (int) products.values().stream().filter(x -> x.ownerId == owner.id).count(),
                "from", p.from, "to", p.to,
                "unit", unit == null ? obj("id", 0, "name", "") : obj("id", unit.id, "name", unit.name),
                "desc", p.desc,
                "chats", viewer != null && !own ? String.valueOf(room(viewer.id, owner.id).id) : "",
                "fav", viewer != null && favourites.getOrDefault(viewer.id, new LinkedHashSet<>()).contains(p.id) ? "1" : "0",
                "comments", comments.values().stream().filter(c -> c.productId == p.id)
                        .map(c -> commentJson(c, viewer)).collect(Collectors.toList()),
                "show_phone", String.valueOf(p.showPhone),
                "phone", p.showPhone || own ? p.phone : "",
                "country_name", country.name, "country_id", String.valueOf(country.id));
    }

    private Map<String, Object> noticeJson(Notice n) {
        return obj("id", n.refId, "notification_id", String.valueOf(n.id), "type", n.type, "msg", n.msg, "time", n.created);
    }

    private Map<String, Object> messageJson(Message m) {
        User s = users.get(m.senderId);
        return obj("image", url(s.image), "msg", m.text, "name", s.name, "room", String.valueOf(m.roomId),
                "time", m.created, "user_id", s.id);
    }

    private List<Map<String, Object>> productList(Predicate<Product> which) {
        return products.values().stream().filter(which).sorted(Comparator.comparingInt((Product p) -> p.id).reversed())
                .map(this::homeJson).collect(Collectors.toList());
    }

    /** Profile, as the viewer sees it. */
    private Map<String, Object> profileJson(User u, User viewer) {
        Named country = u.countryId == null ? null : countries.get(u.countryId);
        List<Named> subs = u.subCategoryIds.stream().map(subCategories::get).filter(Objects::nonNull).collect(Collectors.toList());
        List<Map<String, Object>> categoryList = null;
        if (u.categoryId != null) {
            categoryList = List.of(category(categories.get(u.categoryId)));
        }
        Map<String, Object> viewRate = null;
        if (viewer != null) {
            for (Rating x : ratings.values()) {
                if (x.userId == u.id && x.raterId == viewer.id) {
                    viewRate = obj("comment", x.comment, "created_at", x.created, "id", x.id, "rate", (int) Math.round(x.rate),
                            "rate_id", x.raterId, "updated_at", x.updated, "user_id", x.userId);
                }
            }
        }
        List<Map<String, Object>> products = productList(p -> p.ownerId == u.id);
        return obj("id", u.id, "name", u.name, "email", u.email,
                "country", country == null ? "" : country.name, "country_id", country == null ? 0 : country.id,
                "city_id", u.cityIds.stream().map(cities::get).filter(Objects::nonNull)
                        .map(c -> obj("id", c.id, "city_id", c.id, "name", c.name)).collect(Collectors.toList()),
                "type", u.type, "rate", (int) Math.round(averageRate(u.id)),
                "chats", viewer != null && viewer.id != u.id ? String.valueOf(room(viewer.id, u.id).id) : "",
                "image", url(u.image), "company", u.company, "company_id", u.companyId,
                "experience", u.experience, "address", u.address, "phone", phoneFor(u, viewer),
                "commercial", u.commercial, "desc", u.desc, "able", u.able,
                "fields", subs.stream().map(s -> obj("name", s.name)).collect(Collectors.toList()),
                "category_id", categoryList,
                "sub_categories", subs.stream().map(Store::item).collect(Collectors.toList()),
                "products_count", products.size(), "products", products, "view_rate", viewRate,
                "user_type", u.type, "view_phone", u.viewPhone, "pics", pics(u.pics));
    }

    // ---- seed look-ups: about-us, terms, countries, get-cities, categories, get-sub-categories, units ----

    Object aboutUs(Req r) {
        return ok("", about);
    }

    Object terms(Req r) {
        return ok("", terms);
    }

    Object countries(Req r) {
        return ok("", countries.values().stream().map(c -> {
            Map<String, Object> m = item(c);
            m.put("cities", children(cities, c.id));
            return m;
        }).collect(Collectors.toList()));
    }

    Object cities(Req r) {
        Named country = known(countries, r.needInt("country_id"), "country");
        return ok("", children(cities, country.id));
    }

    Object categories(Req r) {
        return ok("", categories.values().stream().map(this::category).collect(Collectors.toList()));
    }

    Object subCategories(Req r) {
        Named category = known(categories, r.needInt("category_id"), "category");
        return ok("", children(subCategories, category.id));
    }

    Object units(Req r) {
        return ok("", units.values().stream().map(Store::item).collect(Collectors.toList()));
    }

    // ---- accounts: sign-up, sign-in, complete-sign, update-profile, user-profile, log-out ----

    Object signUp(Req r) {
        String name = r.need("name"), phone = r.need("phone"), email = r.need("email"), password = r.need("password");
        String type = r.need("type");
        if (!type.equals("user") && !type.equals("contractor")) {
            throw new Refusal("The account type must be user or contractor");
        }
        checkEmail(email);
        Named country = known(countries, r.needInt("country_id"), "country");
        List<Integer> cityIds = ids(r, "cities");
        if (cityIds.isEmpty()) {
            throw new Refusal("Choose at least one city");
        }
        for (int id : cityIds) {
            if (known(cities, id, "city").parent != country.id) {
                throw new Refusal("The city " + cities.get(id).name + " is not in " + country.name);
            }
        }
        if (userByPhone(phone) != null) {
            throw new Refusal("This phone number is already registered");
        }
        if (userByEmail(email) != null) {
            throw new Refusal("This email is already registered");
        }
        User u = new User();
        u.id = next("user");
        u.name = name;
        u.phone = phone;
        u.email = email;
        u.password = password;
        u.type = type;
        u.countryId = country.id;
        u.cityIds = cityIds;
        if (u.isContractor()) {
            u.companyId = String.valueOf(next("company"));
        }
        if (!r.get("device_id").isEmpty()) {
            u.devices.add(r.get("device_id"));
        }
        users.put(u.id, u);
        return ok("Your account was created", userJson(u));
    }

    Object signIn(Req r) {
        String phone = r.need("phone"), password = r.need("password");
        User u = userByPhone(phone);
        if (u == null) {
            throw new Refusal("No account has this phone number");
        }
        if (!u.password.equals(password)) {
            throw new Refusal("Wrong password");
        }
        if (!r.get("device_id").isEmpty()) {
            u.devices.add(r.get("device_id"));
        }
        return ok("Welcome back", userJson(u));
    }

    Object completeSign(Req r) {
        String companyId = r.need("company_id");
        User u = users.values().stream().filter(x -> companyId.equals(x.companyId)).findFirst()
                .orElseThrow(() -> new Refusal("Unknown company"));
        String company = r.need("name"), experience = r.need("experience"), phone = r.need("phone");
        String address = r.need("address"), desc = r.need("desc");
        Named category = known(categories, r.needInt("category_id"), "category");
        List<Integer> subs = ids(r, "subcategory");
        if (subs.isEmpty()) {
            throw new Refusal("Choose at least one sub-category");
        }
        for (int id : subs) {
            if (known(subCategories, id, "sub-category").parent != category.id) {
                throw new Refusal("The sub-category " + subCategories.get(id).name + " is not in " + category.name);
            }
        }
        u.company = company;
        u.experience = experience;
        u.companyPhone = phone;
        u.address = address;
        u.desc = desc;
        u.commercial = r.get("commercial");
        u.able = truthy(r.get("able")) ? 1 : 0;
        u.categoryId = category.id;
        u.subCategoryIds = subs;
        addPics(u.pics, r.files("images"));
        return ok("Your company data was saved", userJson(u));
    }

    Object updateProfile(Req r) {
        User u = needUser(r, "user_id");
        String email = r.get("email"), phone = r.get("phone");
        if (!email.isEmpty() && !email.equalsIgnoreCase(u.email)) {
            checkEmail(email);
            if (userByEmail(email) != null) {
                throw new Refusal("This email is already registered");
            }
        }
        if (!phone.isEmpty() && !phone.equals(u.phone) && userByPhone(phone) != null) {
            throw new Refusal("This phone number is already registered");
        }
        Integer countryId = r.optInt("country_id");
        if (countryId != null) {
            known(countries, countryId, "country");
        }
        List<Integer> cityIds = ids(r, "cities");
        for (int id : cityIds) {
            Named city = known(cities, id, "city");
            if (countryId == null) {
                countryId = city.parent;
            } else if (city.parent != countryId) {
                throw new Refusal("The city " + city.name + " is not in " + countries.get(countryId).name);
            }
        }
        List<Integer> subs = u.isContractor() ? ids(r, "subcategory") : List.of();
        for (int id : subs) {
            known(subCategories, id, "sub-category");
        }
        // every check passed: apply what was sent
        r.ifGiven("name", v -> u.name = v);
        r.ifGiven("email", v -> u.email = v);
        r.ifGiven("phone", v -> u.phone = v);
        r.ifGiven("view_phone", v -> u.viewPhone = truthy(v) ? "on" : "off");
        if (countryId != null && !countryId.equals(u.countryId)) {
            u.countryId = countryId;
            if (cityIds.isEmpty()) {
                u.cityIds = new ArrayList<>();
            }
        }
        if (!cityIds.isEmpty()) {
            u.cityIds = cityIds;
        }
        List<Upload> image = r.files("image");
        if (!image.isEmpty()) {
            u.image = keep(image.get(0));
        }
        if (u.isContractor()) {
            r.ifGiven("company_name", v -> u.company = v);
            r.ifSent("experience", v -> u.experience = v);
            r.ifSent("address", v -> u.address = v);
            r.ifSent("commercial", v -> u.commercial = v);
            r.ifSent("desc", v -> u.desc = v);
            r.ifSent("able", v -> u.able = truthy(v) ? 1 : 0);
            if (!subs.isEmpty()) {
                u.subCategoryIds = subs;
                u.categoryId = subCategories.get(subs.get(0)).parent;
            }
            List<Integer> gone = ids(r, "delete_images");
            u.pics.removeIf(p -> gone.contains(p.id));
            addPics(u.pics, r.files("images"));
        }
        return ok("Your data was updated", userJson(u));
    }

    Object userProfile(Req r) {
        User u = needUser(r, "user_id");
        return ok("", profileJson(u, optUser(r, "rate_id")));
    }

    Object logOut(Req r) {
        User u = needUser(r, "user_id");
        u.devices.remove(r.get("device_id"));
        return ok("You are signed out", null);
    }

    // ---- forgotten password: forget-password, check-code, reset-password ----

    Object forgetPassword(Req r) {
        String email = r.need("email");
        User u = userByEmail(email);
        if (u == null) {
            throw new Refusal("No account has this email");
        }
        String code = String.format("%04d", random.nextInt(10000));
        resetCodes.put(u.id, new ResetCode(code));
        System.out.println("[backend] password reset code for " + u.email + " (user " + u.id + "): " + code);
        return forgetReply(true, u.id, "A code was sent to your email");
    }

    Object checkCode(Req r) {
        User u = needUser(r, "user_id");
        String code = r.need("code");
        ResetCode rc = resetCodes.get(u.id);
        if (rc == null) {
            throw new Refusal("Ask for a code first");
        }
        if (!rc.code.equals(code)) {
            if (++rc.wrongTries >= 5) {
                resetCodes.remove(u.id);
                throw new Refusal("Too many wrong codes; ask for a new one");
            }
            throw new Refusal("Wrong code");
        }
        rc.verified = true;
        return forgetReply(true, u.id, "The code is right");
    }

    Object resetPassword(Req r) {
        User u = needUser(r, "user_id");
        String password = r.need("password");
        ResetCode rc = resetCodes.get(u.id);
        if (rc == null || !rc.verified) {
            throw new Refusal("Check the code first");
        }
        u.password = password;
        resetCodes.remove(u.id);
        return forgetReply(true, u.id, "Your password was changed");
    }

    // ---- products: add-product, update-product, delete-product, view-product, home, my-products, main-search ----

    /** Reads the product fields a form sends; on update only those sent are changed. */
    private void readProduct(Product p, Req r, boolean creating) {
        String type = creating ? r.need("type") : r.get("type");
        if (!type.isEmpty() && !type.equals("order") && !type.equals("request")) {
            throw new Refusal("The type must be order or request");
        }
        Integer subId = creating ? Integer.valueOf(r.needInt("sub_category_id")) : r.optInt("sub_category_id");
        if (subId != null) {
            known(subCategories, subId, "sub-category");
        }
        Integer cityId = creating ? Integer.valueOf(r.needInt("city_id")) : r.optInt("city_id");
        if (cityId != null) {
            known(cities, cityId, "city");
        }
        String name = r.need("name");
        if (creating) {
            r.need("desc");
            r.need("phone");
        }
        Double from = r.optDouble("from"), to = r.optDouble("to");
        if ((from != null && from < 0) || (to != null && to < 0)) {
            throw new Refusal("A price can't be negative");
        }
        Double lat = r.optDouble("lat"), lng = r.optDouble("lng");
        Integer unitId = r.optInt("unit_id");
        if (unitId != null) {
            known(units, unitId, "unit");
        }
        List<Integer> gone = ids(r, "delete_images");
        // every check passed: apply (a new product's defaults are what an absent field means)
        p.name = name;
        r.ifGiven("type", v -> p.type = v);
        r.ifGiven("desc", v -> p.desc = v);
        r.ifGiven("phone", v -> p.phone = v);
        p.subCategoryId = subId != null ? subId : p.subCategoryId;
        p.cityId = cityId != null ? cityId : p.cityId;
        r.ifSent("from", v -> p.from = from == null ? 0 : from);
        r.ifSent("to", v -> p.to = to == null ? 0 : to);
        r.ifSent("lat", v -> p.lat = lat);
        r.ifSent("lng", v -> p.lng = lng);
        r.ifSent("address", v -> p.address = v);
        r.ifSent("show_phone", v -> p.showPhone = truthy(v));
        r.ifSent("unit_id", v -> p.unitId = unitId);
        p.images.removeIf(x -> gone.contains(x.id));
        addPics(p.images, r.files("images"));
    }

    Object addProduct(Req r) {
        User u = needUser(r, "user_id");
        Product p = new Product();
        readProduct(p, r, true);
        p.id = next("product");
        p.ownerId = u.id;
        p.created = now();
        products.put(p.id, p);
        Named sub = subCategories.get(p.subCategoryId);
        for (User c : users.values()) {
            if (c.isContractor() && c.id != u.id && c.subCategoryIds.contains(p.subCategoryId)) {
                notify(c.id, "new-product", String.valueOf(p.id), "New in " + sub.name + ": " + p.name);
            }
        }
        return ok("Your product was added", ok("Your product was added", String.valueOf(p.id)));
    }

    private Product ownProduct(Req r) {
        User u = needUser(r, "user_id");
        Product p = needProduct(r);
        if (p.ownerId != u.id) {
            throw new Refusal("This product is not yours");
        }
        return p;
    }

    Object updateProduct(Req r) {
        Product p = ownProduct(r);
        readProduct(p, r, false);
        return ok("Your product was updated", ok("Your product was updated", String.valueOf(p.id)));
    }

    Object deleteProduct(Req r) {
        Product p = ownProduct(r);
        Map<String, Object> gone = homeJson(p);
        products.remove(p.id);
        favourites.values().forEach(f -> f.remove(p.id));
        comments.values().removeIf(c -> c.productId == p.id);
        String ref = String.valueOf(p.id);
        notices.values().removeIf(n -> ref.equals(n.refId) && Set.of("new-product", "favorite", "new-comment").contains(n.type));
        return ok("Your product was deleted", gone);
    }

    Object viewProduct(Req r) {
        Product p = needProduct(r);
        return ok("", detailsJson(p, optUser(r, "user_id")));
    }

    Object home(Req r) {
        Integer subId = r.optInt("sub_category_id");
        Integer categoryId = r.optInt("category_id");
        if (subId != null) {
            known(subCategories, subId, "sub-category");
        }
        return ok("", productList(p -> (subId == null || p.subCategoryId == subId)
                && (categoryId == null || subCategories.get(p.subCategoryId).parent == categoryId)));
    }

    Object myProducts(Req r) {
        User u = needUser(r, "user_id");
        return ok("", productList(p -> p.ownerId == u.id));
    }

    Object mainSearch(Req r) {
        String type = r.get("type"), name = r.get("name").toLowerCase(Locale.ROOT);
        Integer categoryId = r.optInt("category_id"), subId = r.optInt("sub_category_id");
        Integer countryId = r.optInt("country_id"), cityId = r.optInt("city_id");
        Integer id = null;
        if (!r.get("id").isEmpty()) {
            try {
                id = Integer.parseInt(r.get("id").replace("#", "").trim());
            } catch (NumberFormatException e) {
                throw new Refusal("id wrong");
            }
            if (!products.containsKey(id)) {
                throw new Refusal("id wrong");
            }
        }
        Integer onlyId = id;
        return ok("", productList(p -> {
            User owner = users.get(p.ownerId);
            Named sub = subCategories.get(p.subCategoryId);
            return (onlyId == null || p.id == onlyId)
                    && (type.isEmpty() || p.type.equals(type))
                    && (subId == null || p.subCategoryId == subId)
                    && (categoryId == null || sub.parent == categoryId)
                    && (cityId == null || p.cityId == cityId)
                    && (countryId == null || cities.get(p.cityId).parent == countryId)
                    && (name.isEmpty() || p.name.toLowerCase(Locale.ROOT).contains(name)
                        || owner.name.toLowerCase(Locale.ROOT).contains(name)
                        || owner.company.toLowerCase(Locale.ROOT).contains(name));
        }));
    }

    // ---- favourites and comments: post-favourite, my-favourites, post-comment ----

    Object toggleFavourite(Req r) {
        User u = needUser(r, "user_id");
        Product p = needProduct(r);
        LinkedHashSet<Integer> mine = favourites.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
        if (mine.remove(p.id)) {
            return ok("Removed from your favourites", homeJson(p));
        }
        mine.add(p.id);
        if (p.ownerId != u.id) {
            notify(p.ownerId, "favorite", String.valueOf(p.id), u.name + " added " + p.name + " to favourites");
        }
        return ok("Added to your favourites", homeJson(p));
    }

    Object myFavourites(Req r) {
        User u = needUser(r, "user_id");
        List<Integer> ids = new ArrayList<>(favourites.getOrDefault(u.id, new LinkedHashSet<>()));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            Product p = products.get(ids.get(i));
            if (p != null) {
                list.add(homeJson(p));
            }
        }
        return ok("", list);
    }

    Object postComment(Req r) {
        User u = needUser(r, "user_id");
        Product p = needProduct(r);
        String text = r.need("comment");
        if (text.length() < 3) {
            throw new Refusal("The comment is too short");
        }
        Comment c = new Comment();
        c.id = next("comment");
        c.productId = p.id;
        c.userId = u.id;
        c.text = text;
        c.created = now();
        comments.put(c.id, c);
        List<Map<String, Object>> made = new ArrayList<>();
        if (p.ownerId != u.id) {
            made.add(noticeJson(notify(p.ownerId, "new-comment", String.valueOf(p.id), u.name + " commented on " + p.name + ": " + text)));
        }
        return ok("Your comment was added", made);
    }

    // ---- chats: my-chats, get-messages, sent-message ----

    Object myChats(Req r) {
        User u = needUser(r, "user_id");
        List<Map<String, Object>> heads = new ArrayList<>();
        List<Message> newestFirst = new ArrayList<>(messages.values());
        newestFirst.sort(Comparator.comparingInt((Message m) -> m.id).reversed());
        Set<Integer> seen = new LinkedHashSet<>();
        for (Message m : newestFirst) {
            Room room = rooms.get(m.roomId);
            if (room.has(u.id) && seen.add(room.id)) {
                User other = users.get(room.other(u.id));
                heads.add(obj("image", url(other.image), "msg", m.text, "name", other.name, "room", String.valueOf(room.id),
                        "time", m.created, "user_id", other.id));
            }
        }
        return ok("", heads);
    }

    private Room needRoom(Req r, String field) {
        String v = r.get(field);
        Room room = null;
        try {
            room = rooms.get(Integer.parseInt(v));
        } catch (NumberFormatException ignored) {
            // not a room id
        }
        if (room == null) {
            throw new Refusal("Unknown chat");
        }
        return room;
    }

    Object getMessages(Req r) {
        User u = needUser(r, "user_id");
        Room room = needRoom(r, "room");
        if (!room.has(u.id)) {
            throw new Refusal("This chat is not yours");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Message m : messages.values()) {
            if (m.roomId == room.id) {
                if (m.receiverId == u.id) {
                    m.read = true;
                }
                list.add(messageJson(m));
            }
        }
        String ref = String.valueOf(room.id);
        notices.values().stream().filter(n -> n.userId == u.id && n.type.equals("new-message") && n.refId.equals(ref))
                .forEach(n -> n.read = true);
        return ok("", list);
    }

    Object sentMessage(Req r) {
        User sender = needUser(r, "sender_id");
        User receiver = needUser(r, "receiver_id");
        if (sender.id == receiver.id) {
            throw new Refusal("You can't send a message to yourself");
        }
        String text = r.need("msg");
        String roomField = r.get("room");
        Room room;
        if (roomField.isEmpty() || roomField.equals("null")) {
            room = room(sender.id, receiver.id);
        } else {
            room = needRoom(r, "room");
            if (!room.has(sender.id) || !room.has(receiver.id)) {
                throw new Refusal("This chat belongs to other users");
            }
        }
        Message m = new Message();
        m.id = next("message");
        m.roomId = room.id;
        m.senderId = sender.id;
        m.receiverId = receiver.id;
        m.text = text;
        m.created = now();
        messages.put(m.id, m);
        notify(receiver.id, "new-message", String.valueOf(room.id), sender.name + ": " + text);
        return ok("Sent", messageJson(m));
    }

    // ---- notifications: user-notification, delete-notifications, unread-notification ----

    Object userNotifications(Req r) {
        User u = needUser(r, "user_id");
        List<Map<String, Object>> list = new ArrayList<>();
        List<Notice> mine = notices.values().stream().filter(n -> n.userId == u.id && !n.type.equals("new-message"))
                .collect(Collectors.toList());
        for (int i = mine.size() - 1; i >= 0; i--) {
            Notice n = mine.get(i);
            n.read = true;
            list.add(noticeJson(n));
        }
        return ok("", list);
    }

    Object deleteNotification(Req r) {
        Notice n = notices.remove(r.needInt("notification_id"));
        if (n == null) {
            throw new Refusal("Unknown notification");
        }
        return ok("The notification was deleted", String.valueOf(n.id));
    }

    Object unreadCounts(Req r) {
        User u = needUser(r, "user_id");
        int chats = (int) messages.values().stream().filter(m -> m.receiverId == u.id && !m.read).count();
        int data = (int) notices.values().stream().filter(n -> n.userId == u.id && !n.read && !n.type.equals("new-message")).count();
        return obj("chats", chats, "data", data, "key", "success", "value", "1", "msg", "");
    }

    // ---- ratings: post-rate, my-rates ----

    Object postRate(Req r) {
        User rated = needUser(r, "user_id");
        User rater = needUser(r, "rate_id");
        if (rated.id == rater.id) {
            throw new Refusal("You can't rate yourself");
        }
        r.need("rate");
        double rate = r.optDouble("rate");
        if (rate <= 0 || rate > 5) {
            throw new Refusal("Choose from 1 to 5 stars");
        }
        Rating x = ratings.values().stream().filter(y -> y.userId == rated.id && y.raterId == rater.id).findFirst().orElse(null);
        if (x == null) {
            x = new Rating();
            x.id = next("rating");
            x.userId = rated.id;
            x.raterId = rater.id;
            x.created = now();
            ratings.put(x.id, x);
        }
        x.rate = rate;
        x.comment = r.get("comment");
        x.updated = now();
        notify(rated.id, "rate", String.valueOf(rater.id), rater.name + " rated you " + number(rate) + " stars");
        return ok("Thank you for your rating", String.valueOf(x.id));
    }

    Object myRates(Req r) {
        User u = needUser(r, "user_id");
        List<Map<String, Object>> list = new ArrayList<>();
        List<Rating> mine = ratings.values().stream().filter(x -> x.userId == u.id).collect(Collectors.toList());
        for (int i = mine.size() - 1; i >= 0; i--) {
            Rating x = mine.get(i);
            User rater = users.get(x.raterId);
            list.add(obj("image", url(rater.image), "name", rater.name, "rate", x.rate, "comment", x.comment, "date", x.updated));
        }
        return obj("key", "success", "value", "1", "msg", list);
    }

    // ---- Call-us ----

    Object callUs(Req r) {
        String name = r.need("name"), message = r.need("message");
        String email = r.get("email"), phone = r.get("phone");
        if (email.isEmpty() && phone.isEmpty()) {
            throw new Refusal("Give an email or a phone number so that we can answer");
        }
        if (!email.isEmpty()) {
            checkEmail(email);
        }
        Contact c = new Contact();
        c.id = next("contact");
        c.name = name;
        c.email = email;
        c.phone = phone;
        c.message = message;
        c.created = now();
        contacts.add(c);
        return ok("Your message was sent", String.valueOf(c.id));
    }
}
