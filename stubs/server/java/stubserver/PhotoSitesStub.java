/*
 * Serves canned 500px and Pixabay answers from the JSON records the constructor loads, with handle
 * choosing a handler by host and returning null for any host or path it does not recognise. The
 * search handlers filter, sort and page those records, then build each result's image URLs from
 * its id, hash, slug and created fields. The image handlers match a requested path against the
 * same URL shapes, find the record again and answer with an image whose size comes from the
 * record's dimensions, either whole or scaled to the requested side.
 */
package stubserver;

import static stubserver.StubServer.intParam;
import static stubserver.StubServer.param;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for two photo APIs and their image hosts:
 * 500px (data: 500px.json): api.500px.com/v1/photos by feature, with the requested image sizes
 * served from ppcdn.500px.org/{id}/{hash}/{size}.jpg;
 * Pixabay (data: pixabay.json): pixabay.com/api/ (key, q, category, image_type, order, page,
 * per_page, response_group), images on cdn.pixabay.com (previews) and pixabay.com/get/ (web
 * format, large, Full HD and original). Errors are the services' own answers.
 */
class PhotoSitesStub {
    private static final Pattern PX_FILE = Pattern.compile("/(\\d+)/([0-9a-f]+)/(\\d+)\\.jpg");
    private static final Pattern PIXABAY_GET = Pattern.compile("/get/([0-9a-f]+)(?:_(\\d+))?\\.jpg");
    private static final Pattern PIXABAY_CDN = Pattern.compile("/photo/(\\d{4}/\\d{2}/\\d{2}/\\d{2}/\\d{2})/([a-z0-9-]+)-(\\d+)_(\\d+)\\.jpg");
    /** 500px image size codes: S = square side, H = height, L = longest side. */
    private static final Map<Integer, String> PX_SIZES = new HashMap<>();

    static {
        String[][] sizes = {{"1", "S70"}, {"2", "S140"}, {"3", "S280"}, {"100", "S100"}, {"200", "S200"},
                {"440", "S440"}, {"600", "S600"}, {"4", "L900"}, {"5", "L1170"}, {"6", "H1080"}, {"20", "H300"},
                {"21", "H600"}, {"30", "L256"}, {"31", "H450"}, {"1080", "L1080"}, {"1600", "L1600"}, {"2048", "L2048"}};
        for (String[] size : sizes) PX_SIZES.put(Integer.parseInt(size[0]), size[1]);
    }

    private final List<JsonObject> mPxPhotos = new ArrayList<>();
    private final Map<Integer, JsonObject> mPxUsers = new HashMap<>();
    private final long mPxNewest;
    private final List<JsonObject> mHits = new ArrayList<>();

    PhotoSitesStub(JsonElement px500, JsonElement pixabay) {
        for (JsonElement e : px500.getAsJsonObject().getAsJsonArray("users")) {
            mPxUsers.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        long newest = 0;
        for (JsonElement e : px500.getAsJsonObject().getAsJsonArray("photos")) {
            mPxPhotos.add(e.getAsJsonObject());
            newest = Math.max(newest, e.getAsJsonObject().get("created_at").getAsLong());
        }
        // "Now" for the fresh_* features is the newest photo, so the answers don't depend on the clock.
        mPxNewest = newest;
        for (JsonElement e : pixabay.getAsJsonObject().getAsJsonArray("hits")) {
            mHits.add(e.getAsJsonObject());
        }
    }

    StubServer.Response handle(String host, String path, Map<String, List<String>> query) throws IOException {
        switch (host) {
            case "api.500px.com":
                return path.equals("/v1/photos") ? pxPhotos(query) : null;
            case "ppcdn.500px.org":
                return pxFile(path);
            case "pixabay.com":
                if (path.equals("/api/") || path.equals("/api")) return pixabaySearch(query);
                return pixabayGet(path);
            case "cdn.pixabay.com":
                return pixabayCdn(path);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- 500px

    /**
     * feature: popular (rating 80 and up, best first), highest_rated, upcoming (rating 50 to 80),
     * editors (editors' choice, newest first), fresh_today, fresh_yesterday, fresh_week; rpp 1 to
     * 100 (default 20); page from 1; image_size or image_size[] (size codes, default 2).
     */
    private StubServer.Response pxPhotos(Map<String, List<String>> q) {
        if (param(q, "consumer_key", "").trim().isEmpty()) {
            return StubServer.Response.json(401, error(401, "Unauthorized"));
        }
        String feature = param(q, "feature", "fresh_today");
        Predicate<JsonObject> filter;
        Comparator<JsonObject> order = Comparator.comparingLong((JsonObject p) -> p.get("created_at").getAsLong()).reversed();
        long day = 86400L;
        switch (feature) {
            case "popular":
                filter = p -> p.get("rating").getAsDouble() >= 80;
                order = Comparator.comparingDouble((JsonObject p) -> p.get("rating").getAsDouble()).reversed();
                break;
            case "highest_rated":
                filter = p -> true;
                order = Comparator.comparingDouble((JsonObject p) -> p.get("highest_rating").getAsDouble()).reversed();
                break;
            case "upcoming":
                filter = p -> p.get("rating").getAsDouble() >= 50 && p.get("rating").getAsDouble() < 80;
                break;
            case "editors":
                filter = p -> p.get("editors_choice").getAsBoolean();
                break;
            case "fresh_today":
                filter = p -> p.get("created_at").getAsLong() > mPxNewest - day;
                break;
            case "fresh_yesterday":
                filter = p -> p.get("created_at").getAsLong() <= mPxNewest - day
                        && p.get("created_at").getAsLong() > mPxNewest - 2 * day;
                break;
            case "fresh_week":
                filter = p -> p.get("created_at").getAsLong() > mPxNewest - 7 * day;
                break;
            default:
                return StubServer.Response.json(400, error(400, "Invalid feature: " + feature));
        }
        List<JsonObject> photos = mPxPhotos.stream().filter(filter).sorted(order).collect(Collectors.toList());

        TreeSet<Integer> sizes = new TreeSet<>();
        List<String> asked = new ArrayList<>();
        if (q.containsKey("image_size[]")) asked.addAll(q.get("image_size[]"));
        if (q.containsKey("image_size")) {
            for (String s : q.get("image_size")) asked.addAll(Arrays.asList(s.split(",")));
        }
        for (String s : asked) {
            try {
                if (PX_SIZES.containsKey(Integer.parseInt(s.trim()))) sizes.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                // not a size code: ignored, as the service does
            }
        }
        if (sizes.isEmpty()) sizes.add(2);

        int rpp = intParam(q, "rpp", 20);
        rpp = rpp < 1 ? 20 : Math.min(rpp, 100);
        int page = Math.max(1, intParam(q, "page", 1));
        JsonArray list = new JsonArray();
        int from = (page - 1) * rpp;
        for (int i = from; i < Math.min(photos.size(), from + rpp); i++) {
            list.add(pxPhotoJson(photos.get(i), sizes));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("current_page", page);
        answer.addProperty("total_pages", (photos.size() + rpp - 1) / rpp);
        answer.addProperty("total_items", photos.size());
        answer.addProperty("feature", feature);
        JsonObject filters = new JsonObject();
        filters.addProperty("category", false);
        filters.addProperty("exclude", false);
        answer.add("filters", filters);
        answer.add("photos", list);
        return StubServer.Response.json(200, answer);
    }

    private JsonObject pxPhotoJson(JsonObject p, TreeSet<Integer> sizes) {
        int id = p.get("id").getAsInt();
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.addProperty("user_id", p.get("user_id").getAsInt());
        photo.addProperty("name", p.get("name").getAsString());
        photo.addProperty("description", p.get("description").getAsString());
        photo.addProperty("created_at", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
                Instant.ofEpochSecond(p.get("created_at").getAsLong()).atOffset(ZoneOffset.UTC)));
        photo.addProperty("category", p.get("category").getAsInt());
        photo.addProperty("rating", p.get("rating").getAsDouble());
        photo.addProperty("highest_rating", p.get("highest_rating").getAsDouble());
        photo.addProperty("times_viewed", p.get("times_viewed").getAsInt());
        photo.addProperty("votes_count", p.get("votes_count").getAsInt());
        photo.addProperty("width", p.get("width").getAsInt());
        photo.addProperty("height", p.get("height").getAsInt());
        photo.addProperty("nsfw", false);
        JsonArray imageUrls = new JsonArray();
        JsonArray images = new JsonArray();
        for (int size : sizes) {
            String file = "ppcdn.500px.org/" + id + "/" + p.get("hash").getAsString() + "/" + size + ".jpg";
            JsonObject image = new JsonObject();
            image.addProperty("size", size);
            image.addProperty("url", "http://" + file);
            image.addProperty("https_url", "https://" + file);
            image.addProperty("format", "jpeg");
            images.add(image);
            imageUrls.add("http://" + file);
        }
        photo.add("image_url", imageUrls);
        photo.add("images", images);
        JsonObject u = mPxUsers.get(p.get("user_id").getAsInt());
        if (u != null) {
            JsonObject user = new JsonObject();
            user.addProperty("id", u.get("id").getAsInt());
            user.addProperty("username", u.get("username").getAsString());
            user.addProperty("firstname", u.get("firstname").getAsString());
            user.addProperty("lastname", u.get("lastname").getAsString());
            user.addProperty("fullname", u.get("firstname").getAsString() + " " + u.get("lastname").getAsString());
            photo.add("user", user);
        }
        return photo;
    }

    private StubServer.Response pxFile(String path) throws IOException {
        Matcher m = PX_FILE.matcher(path);
        if (!m.matches()) return null;
        JsonObject p = mPxPhotos.stream().filter(x -> x.get("id").getAsString().equals(m.group(1)))
                .findFirst().orElse(null);
        String code = PX_SIZES.get(Integer.parseInt(m.group(3)));
        if (p == null || code == null || !p.get("hash").getAsString().equals(m.group(2))) return null;
        int width = p.get("width").getAsInt();
        int height = p.get("height").getAsInt();
        int side = Integer.parseInt(code.substring(1));
        int[] size;
        if (code.charAt(0) == 'S') {
            size = new int[]{side, side};
        } else if (code.charAt(0) == 'H') {
            size = height > side ? new int[]{Math.max(1, width * side / height), side} : new int[]{width, height};
        } else {
            size = StubServer.fit(width, height, side);
        }
        return StubServer.Response.image("500px" + m.group(1), size[0], size[1], path);
    }

    private static JsonObject error(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("error", message);
        return json;
    }

    // ---------------------------------------------------------------- Pixabay

    /**
     * key required; q: every word must be in the tags; category: one category or a comma separated
     * list of them; image_type: all, photo, illustration or vector; order: popular (downloads) or
     * latest; per_page 3 to 200 (default 20); a page past the end is the service's 400 error.
     */
    private StubServer.Response pixabaySearch(Map<String, List<String>> q) {
        if (param(q, "key", "").trim().isEmpty()) {
            return StubServer.Response.text(400, "[ERROR 400] \"key\" is missing.");
        }
        int perPage = intParam(q, "per_page", 20);
        if (perPage < 3 || perPage > 200) {
            return StubServer.Response.text(400, "[ERROR 400] \"per_page\" is out of valid range.");
        }
        // Only key, q, category, image_type, order, page, per_page and response_group are read
        // here; Pixabay's other search parameters, such as safesearch, orientation, min_width,
        // min_height, colors, editors_choice and lang, are ignored in this stub, so they never
        // narrow the hits.
        int page = intParam(q, "page", 1);
        List<String> words = Arrays.stream(param(q, "q", "").toLowerCase(Locale.ROOT).split("[\\s+]+"))
                .filter(w -> !w.isEmpty()).collect(Collectors.toList());
        List<String> categories = Arrays.stream(param(q, "category", "").toLowerCase(Locale.ROOT).split(","))
                .map(String::trim).filter(c -> !c.isEmpty()).collect(Collectors.toList());
        String type = param(q, "image_type", "all");
        Comparator<JsonObject> order = "latest".equals(param(q, "order", "popular"))
                ? Comparator.comparing((JsonObject h) -> h.get("created").getAsString())
                : Comparator.comparingInt((JsonObject h) -> h.get("downloads").getAsInt());
        List<JsonObject> hits = mHits.stream()
                .filter(h -> words.stream().allMatch(w -> h.get("tags").getAsString().toLowerCase(Locale.ROOT).contains(w)))
                .filter(h -> categories.isEmpty() || categories.contains(h.get("category").getAsString()))
                .filter(h -> "all".equals(type) || type.equals(h.get("type").getAsString()))
                .sorted(order.reversed())
                .collect(Collectors.toList());
        int from = (page - 1) * perPage;
        if (page < 1 || (from >= hits.size() && page > 1)) {
            return StubServer.Response.text(400, "[ERROR 400] \"page\" is out of valid range.");
        }
        boolean highResolution = "high_resolution".equals(param(q, "response_group", "image_details"));
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(hits.size(), from + perPage); i++) {
            list.add(pixabayHitJson(hits.get(i), highResolution));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", hits.size());
        // totalHits always equals total in this stub, unlike Pixabay, where totalHits counts only
        // the hits the API will page through and can be smaller than total.
        answer.addProperty("totalHits", hits.size());
        answer.add("hits", list);
        return StubServer.Response.json(200, answer);
    }

    private static JsonObject pixabayHitJson(JsonObject h, boolean highResolution) {
        int id = h.get("id").getAsInt();
        int width = h.get("imageWidth").getAsInt();
        int height = h.get("imageHeight").getAsInt();
        String hash = h.get("hash").getAsString();
        JsonObject hit = new JsonObject();
        hit.addProperty("id", id);
        if (highResolution) hit.addProperty("id_hash", hash);
        hit.addProperty("pageURL", "https://pixabay.com/photos/" + h.get("slug").getAsString() + "-" + id + "/");
        hit.addProperty("type", h.get("type").getAsString());
        hit.addProperty("tags", h.get("tags").getAsString());
        int[] preview = StubServer.fit(width, height, 150);
        hit.addProperty("previewURL", "https://cdn.pixabay.com/photo/" + h.get("created").getAsString() + "/"
                + h.get("slug").getAsString() + "-" + id + "_150.jpg");
        hit.addProperty("previewWidth", preview[0]);
        hit.addProperty("previewHeight", preview[1]);
        int[] web = StubServer.fit(width, height, 640);
        hit.addProperty("webformatURL", "https://pixabay.com/get/" + hash + "_640.jpg");
        hit.addProperty("webformatWidth", web[0]);
        hit.addProperty("webformatHeight", web[1]);
        hit.addProperty("largeImageURL", "https://pixabay.com/get/" + hash + "_1280.jpg");
        if (highResolution) {
            hit.addProperty("fullHDURL", "https://pixabay.com/get/" + hash + "_1920.jpg");
            hit.addProperty("imageURL", "https://pixabay.com/get/" + hash + ".jpg");
        }
        hit.addProperty("imageWidth", width);
        hit.addProperty("imageHeight", height);
        hit.addProperty("views", h.get("views").getAsInt());
        hit.addProperty("downloads", h.get("downloads").getAsInt());
        hit.addProperty("likes", h.get("likes").getAsInt());
        hit.addProperty("user_id", h.get("user_id").getAsInt());
        hit.addProperty("user", h.get("user").getAsString());
        // The user's picture URL is always an empty string in this stub, whereas Pixabay gives the
        // profile image URL for users who have one.
        hit.addProperty("userImageURL", "");
        return hit;
    }

    /** pixabay.com/get/{hash}_{640|1280|1920}.jpg, and {hash}.jpg for the original. */
    private StubServer.Response pixabayGet(String path) throws IOException {
        Matcher m = PIXABAY_GET.matcher(path);
        if (!m.matches()) return null;
        JsonObject h = mHits.stream().filter(x -> x.get("hash").getAsString().equals(m.group(1))).findFirst().orElse(null);
        if (h == null) return null;
        int width = h.get("imageWidth").getAsInt();
        int height = h.get("imageHeight").getAsInt();
        int[] size = new int[]{width, height};
        if (m.group(2) != null) {
            int side = Integer.parseInt(m.group(2));
            if (side != 640 && side != 1280 && side != 1920) return null;
            size = StubServer.fit(width, height, side);
        }
        return StubServer.Response.image("pixabay" + h.get("id").getAsString(), size[0], size[1], path);
    }

    /** cdn.pixabay.com/photo/{created}/{slug}-{id}_{150|340|640|960|1280}.jpg. */
    private StubServer.Response pixabayCdn(String path) throws IOException {
        Matcher m = PIXABAY_CDN.matcher(path);
        if (!m.matches()) return null;
        JsonObject h = mHits.stream().filter(x -> x.get("id").getAsString().equals(m.group(3))).findFirst().orElse(null);
        if (h == null || !h.get("created").getAsString().equals(m.group(1)) || !h.get("slug").getAsString().equals(m.group(2))) {
            return null;
        }
        int side = Integer.parseInt(m.group(4));
        if (!Arrays.asList(150, 340, 640, 960, 1280).contains(side)) return null;
        int[] size = StubServer.fit(h.get("imageWidth").getAsInt(), h.get("imageHeight").getAsInt(), side);
        return StubServer.Response.image("pixabay" + m.group(3), size[0], size[1], path);
    }
}
