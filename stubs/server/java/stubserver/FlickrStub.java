/*
 * Serves the service's REST calls, hot tag pages and image files from one JSON data set read in
 * the constructor: people and groups keyed by nsid, and photos both in upload order and by id.
 * handle picks rest, tagsPage or staticFile by host and path, and gives null for anything else.
 * rest checks the format and key, dispatches on the method name, and wraps the answer in the
 * default callback unless nojsoncallback=1. Every photo list is ordered by sorted or the relevance
 * order, then cut to one page by photoPage, which builds each entry with photoJson.
 */
package stubserver;

import static stubserver.StubServer.intParam;
import static stubserver.StubServer.param;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the photo-sharing service (data: flickr.json): the REST methods the app calls at
 * api.flickr.com/services/rest/ (JSON format), the hot tag pages www.flickr.com/photos/tags-week/
 * and /photos/tags-day, the default buddy icon, and the photo and buddy icon files on
 * *.staticflickr.com. Errors are the service's own: {"stat":"fail","code":...,"message":...}.
 */
class FlickrStub {
    private static final Pattern PHOTO_FILE = Pattern.compile("/(\\d+)/(\\d+)_([0-9a-f]+)(?:_([a-z0-9]))?\\.(jpg|png|gif)");
    private static final Pattern ICON_FILE = Pattern.compile("/(\\d+)/buddyicons/([^/]+)\\.jpg");
    /** Longest side for each size suffix ("" is the 500 px default); q and s are squares. */
    private static final Map<String, Integer> SIZES = new HashMap<>();
    /** The url_* extras and the size suffix each one names. */
    private static final Map<String, String> URL_EXTRAS = new LinkedHashMap<>();

    static {
        String[][] sizes = {{"s", "75"}, {"q", "150"}, {"t", "100"}, {"m", "240"}, {"n", "320"}, {"w", "400"},
                {"", "500"}, {"z", "640"}, {"c", "800"}, {"b", "1024"}, {"h", "1600"}, {"k", "2048"}};
        for (String[] size : sizes) SIZES.put(size[0], Integer.parseInt(size[1]));
        String[][] extras = {{"sq", "s"}, {"q", "q"}, {"t", "t"}, {"s", "m"}, {"n", "n"}, {"m", ""}, {"z", "z"},
                {"c", "c"}, {"l", "b"}, {"h", "h"}, {"k", "k"}, {"o", "o"}};
        for (String[] extra : extras) URL_EXTRAS.put(extra[0], extra[1]);
    }

    private final List<JsonObject> mPhotos = new ArrayList<>();
    private final Map<String, JsonObject> mPhotosById = new HashMap<>();
    private final Map<String, JsonObject> mPeople = new LinkedHashMap<>();
    private final Map<String, JsonObject> mGroups = new LinkedHashMap<>();
    private final long mNewestUpload;

    FlickrStub(JsonElement data) {
        JsonObject root = data.getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("people")) {
            mPeople.put(e.getAsJsonObject().get("nsid").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("groups")) {
            mGroups.put(e.getAsJsonObject().get("nsid").getAsString(), e.getAsJsonObject());
        }
        long newest = 0;
        for (JsonElement e : root.getAsJsonArray("photos")) {
            JsonObject photo = e.getAsJsonObject();
            mPhotos.add(photo);
            mPhotosById.put(photo.get("id").getAsString(), photo);
            newest = Math.max(newest, photo.get("dateupload").getAsLong());
        }
        // "Now" for the hot tag pages is the newest upload, so the answers don't depend on the clock.
        mNewestUpload = newest;
    }

    StubServer.Response handle(String host, String path, Map<String, List<String>> query) throws IOException {
        if (host.equals("api.flickr.com")) {
            return path.equals("/services/rest/") || path.equals("/services/rest") ? rest(query) : null;
        }
        if (host.equals("www.flickr.com") || host.equals("flickr.com")) {
            if (path.equals("/photos/tags-week/") || path.equals("/photos/tags-week")) {
                return tagsPage("the last week", 7 * 86400L);
            }
            if (path.equals("/photos/tags-day/") || path.equals("/photos/tags-day")) {
                return tagsPage("the last 24 hours", 86400L);
            }
            if (path.equals("/images/buddyicon.gif")) {
                return StubServer.Response.image("buddyicon", 48, 48, path);
            }
            return null;
        }
        if (host.endsWith(".staticflickr.com")) {
            return staticFile(host, path);
        }
        return null;
    }

    // ---------------------------------------------------------------- REST

    private StubServer.Response rest(Map<String, List<String>> q) {
        JsonObject answer;
        String format = param(q, "format", "rest");
        if (!"json".equals(format)) {
            answer = fail(111, "Format \"" + format + "\" not found");
        } else if (param(q, "api_key", "").trim().isEmpty()) {
            answer = fail(100, "Invalid API Key (Key has invalid format)");
        } else {
            String method = param(q, "method", "");
            switch (method) {
                case "flickr.groups.pools.getPhotos":
                    answer = poolPhotos(q);
                    break;
                case "flickr.people.getPublicPhotos":
                    answer = publicPhotos(q);
                    break;
                case "flickr.photos.search":
                    answer = search(q);
                    break;
                case "flickr.interestingness.getList":
                    // Interestingness is ranked here by view count alone, not by the service's own
                    // ranking.
                    answer = photoPage(sorted(mPhotos, "interestingness-desc"), q, null);
                    break;
                case "flickr.groups.search":
                    answer = groupSearch(q);
                    break;
                case "flickr.people.findByUsername":
                    answer = findByUsername(q);
                    break;
                default:
                    answer = fail(112, "Method \"" + method + "\" not found");
            }
        }
        // Without nojsoncallback=1 the JSON format wraps the answer in its default callback.
        if ("1".equals(param(q, "nojsoncallback", ""))) {
            return StubServer.Response.json(200, answer);
        }
        return new StubServer.Response(200, "application/javascript; charset=utf-8",
                ("jsonFlickrApi(" + answer + ")").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static JsonObject fail(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("stat", "fail");
        json.addProperty("code", code);
        json.addProperty("message", message);
        return json;
    }

    /** A group's pool, newest addition first; optional filters: one tag, a contributing user. */
    private JsonObject poolPhotos(Map<String, List<String>> q) {
        String groupId = param(q, "group_id", "");
        JsonObject group = mGroups.get(groupId);
        if (group == null) return fail(1, "Group not found");
        String tag = clean(param(q, "tags", ""));
        String userId = param(q, "user_id", "");
        List<JsonObject> photos = mPhotos.stream()
                .filter(p -> strings(p, "groups").contains(groupId))
                .filter(p -> tag.isEmpty() || strings(p, "tags").contains(tag))
                .filter(p -> userId.isEmpty() || userId.equals(p.get("owner").getAsString()))
                .collect(Collectors.toList());
        return photoPage(sorted(photos, "date-posted-desc"), q, groupId);
    }

    /** A person's public photos, newest first. */
    private JsonObject publicPhotos(Map<String, List<String>> q) {
        String userId = param(q, "user_id", "");
        if (!mPeople.containsKey(userId)) return fail(1, "User not found");
        List<JsonObject> photos = mPhotos.stream()
                .filter(p -> userId.equals(p.get("owner").getAsString()))
                .collect(Collectors.toList());
        return photoPage(sorted(photos, "date-posted-desc"), q, null);
    }

    /**
     * tags: comma separated, matched on the clean form (lower case letters and digits), any of
     * them or all with tag_mode=all. text: every word must start a word of the title, description
     * or tags. sort: date-posted, date-taken, interestingness (asc/desc) or relevance.
     */
    private JsonObject search(Map<String, List<String>> q) {
        List<String> tags = Arrays.stream(param(q, "tags", "").split(","))
                .map(FlickrStub::clean).filter(t -> !t.isEmpty()).collect(Collectors.toList());
        List<String> words = words(param(q, "text", ""));
        String userId = param(q, "user_id", "");
        if (tags.isEmpty() && words.isEmpty() && userId.isEmpty()) {
            return fail(3, "Parameterless searches have been disabled. Please use flickr.photos.getRecent instead.");
        }
        boolean all = "all".equals(param(q, "tag_mode", "any"));
        List<JsonObject> photos = mPhotos.stream()
                .filter(p -> tags.isEmpty() || (all ? strings(p, "tags").containsAll(tags)
                        : tags.stream().anyMatch(strings(p, "tags")::contains)))
                .filter(p -> words.stream().allMatch(w -> startsAWord(tokens(p), w)))
                .filter(p -> userId.isEmpty() || userId.equals(p.get("owner").getAsString()))
                .collect(Collectors.toList());
        String sort = param(q, "sort", "date-posted-desc");
        if ("relevance".equals(sort)) {
            photos.sort(Comparator.comparingInt((JsonObject p) -> relevance(p, words)).reversed()
                    .thenComparing(Comparator.comparingLong((JsonObject p) -> p.get("dateupload").getAsLong()).reversed()));
        } else {
            photos = sorted(photos, sort);
        }
        return photoPage(photos, q, null);
    }

    private JsonObject groupSearch(Map<String, List<String>> q) {
        List<String> words = words(param(q, "text", ""));
        if (words.isEmpty()) return fail(1, "No text passed");
        List<JsonObject> groups = mGroups.values().stream()
                .filter(g -> words.stream().allMatch(w -> startsAWord(
                        words(g.get("name").getAsString() + " " + g.get("description").getAsString()), w)))
                .sorted(Comparator.comparingInt((JsonObject g) -> g.get("members").getAsInt()).reversed())
                .collect(Collectors.toList());
        int perPage = perPage(q);
        int page = Math.max(1, intParam(q, "page", 1));
        JsonArray list = new JsonArray();
        for (JsonObject g : slice(groups, page, perPage)) {
            String nsid = g.get("nsid").getAsString();
            JsonObject group = new JsonObject();
            group.addProperty("nsid", nsid);
            group.addProperty("name", g.get("name").getAsString());
            // eighteenplus and topic_count are fixed at 0 for every group here instead of coming
            // from the data.
            group.addProperty("eighteenplus", 0);
            group.addProperty("iconserver", g.get("iconserver").getAsString());
            group.addProperty("iconfarm", g.get("iconfarm").getAsInt());
            group.addProperty("members", g.get("members").getAsString());
            group.addProperty("pool_count", String.valueOf(mPhotos.stream()
                    .filter(p -> strings(p, "groups").contains(nsid)).count()));
            group.addProperty("topic_count", "0");
            list.add(group);
        }
        JsonObject groupsJson = new JsonObject();
        groupsJson.addProperty("page", page);
        groupsJson.addProperty("pages", (groups.size() + perPage - 1) / perPage);
        groupsJson.addProperty("perpage", perPage);
        groupsJson.addProperty("total", groups.size());
        groupsJson.add("group", list);
        JsonObject answer = new JsonObject();
        answer.add("groups", groupsJson);
        answer.addProperty("stat", "ok");
        return answer;
    }

    /** Exact user name, ignoring case. */
    private JsonObject findByUsername(Map<String, List<String>> q) {
        String name = param(q, "username", "").trim();
        for (JsonObject person : mPeople.values()) {
            if (person.get("username").getAsString().equalsIgnoreCase(name)) {
                JsonObject user = new JsonObject();
                user.addProperty("id", person.get("nsid").getAsString());
                user.addProperty("nsid", person.get("nsid").getAsString());
                user.add("username", content(person.get("username").getAsString()));
                JsonObject answer = new JsonObject();
                answer.add("user", user);
                answer.addProperty("stat", "ok");
                return answer;
            }
        }
        return fail(1, "User not found");
    }

    /**
     * The standard photo list: page (from 1), per_page (default 100, at most 500), pages, total and
     * the photos of that page with the extras asked for; a page past the end has no photos.
     */
    private JsonObject photoPage(List<JsonObject> photos, Map<String, List<String>> q, String poolId) {
        int perPage = perPage(q);
        int page = Math.max(1, intParam(q, "page", 1));
        List<String> extras = Arrays.asList(param(q, "extras", "").replace(" ", "").split(","));
        JsonArray list = new JsonArray();
        for (JsonObject p : slice(photos, page, perPage)) {
            list.add(photoJson(p, extras, poolId));
        }
        JsonObject photosJson = new JsonObject();
        photosJson.addProperty("page", page);
        photosJson.addProperty("pages", (photos.size() + perPage - 1) / perPage);
        photosJson.addProperty("perpage", perPage);
        photosJson.addProperty("total", photos.size());
        photosJson.add("photo", list);
        JsonObject answer = new JsonObject();
        answer.add("photos", photosJson);
        answer.addProperty("stat", "ok");
        return answer;
    }

    private JsonObject photoJson(JsonObject p, List<String> extras, String poolId) {
        String id = p.get("id").getAsString();
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.addProperty("owner", p.get("owner").getAsString());
        photo.addProperty("secret", p.get("secret").getAsString());
        photo.addProperty("server", p.get("server").getAsString());
        // Every photo gets farm 66 and is reported as public and neither friend nor family,
        // whereas the real service gives each photo its own values.
        photo.addProperty("farm", 66);
        photo.addProperty("title", p.get("title").getAsString());
        photo.addProperty("ispublic", 1);
        photo.addProperty("isfriend", 0);
        photo.addProperty("isfamily", 0);
        if (poolId != null) {
            photo.addProperty("ownername", username(p));
            photo.addProperty("dateadded", p.get("dateupload").getAsString());
        }
        if (extras.contains("description")) photo.add("description", content(p.get("description").getAsString()));
        if (extras.contains("owner_name")) photo.addProperty("ownername", username(p));
        if (extras.contains("date_upload")) photo.addProperty("dateupload", p.get("dateupload").getAsString());
        if (extras.contains("date_taken")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            photo.addProperty("datetaken", format.format(new Date(p.get("datetaken").getAsLong() * 1000L)));
            // Granularity is always 0 here, whatever the data holds.
            photo.addProperty("datetakengranularity", 0);
        }
        if (extras.contains("tags")) photo.addProperty("tags", String.join(" ", strings(p, "tags")));
        if (extras.contains("views")) photo.addProperty("views", p.get("views").getAsString());
        if (extras.contains("original_format")) {
            photo.addProperty("originalsecret", p.get("originalsecret").getAsString());
            // originalformat is always jpg here, while the real service reports the format of the
            // uploaded file.
            photo.addProperty("originalformat", "jpg");
        }
        for (Map.Entry<String, String> extra : URL_EXTRAS.entrySet()) {
            if (!extras.contains("url_" + extra.getKey())) continue;
            String suffix = extra.getValue();
            int[] size = size(p, suffix);
            String secret = suffix.equals("o") ? p.get("originalsecret").getAsString() : p.get("secret").getAsString();
            photo.addProperty("url_" + extra.getKey(), "https://live.staticflickr.com/" + p.get("server").getAsString()
                    + "/" + id + "_" + secret + (suffix.isEmpty() ? "" : "_" + suffix) + ".jpg");
            photo.addProperty("height_" + extra.getKey(), size[1]);
            photo.addProperty("width_" + extra.getKey(), size[0]);
        }
        return photo;
    }

    // ---------------------------------------------------------------- pages and files

    /** Tags of the photos uploaded in the window before the newest upload, most used first. */
    private StubServer.Response tagsPage(String title, long windowSeconds) {
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject p : mPhotos) {
            if (p.get("dateupload").getAsLong() > mNewestUpload - windowSeconds) {
                for (String tag : strings(p, "tags")) counts.merge(tag, 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> tags = new ArrayList<>(counts.entrySet());
        tags.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Hot tags: ")
                .append(title).append("</title></head>\n<body>\n<h1>Hot tags: ").append(title).append("</h1>\n<p id=\"hot-tags\">\n");
        for (Map.Entry<String, Integer> tag : tags) {
            html.append("<a class=\"tag\" href=\"/photos/tags/").append(tag.getKey()).append("\" style=\"font-size: ")
                    .append(12 + 4 * tag.getValue()).append("px\">").append(tag.getKey()).append("</a>\n");
        }
        return StubServer.Response.html(html.append("</p>\n</body></html>\n").toString());
    }

    /**
     * {server}/{id}_{secret}[_{size}].jpg, the original as {server}/{id}_{originalsecret}_o.jpg,
     * and {iconserver}/buddyicons/{nsid}.jpg on the icon's farm host; anything not in the data is 404.
     */
    private StubServer.Response staticFile(String host, String path) throws IOException {
        Matcher icon = ICON_FILE.matcher(path);
        if (icon.matches()) {
            JsonObject owner = mGroups.containsKey(icon.group(2)) ? mGroups.get(icon.group(2)) : mPeople.get(icon.group(2));
            if (owner == null || !owner.get("iconserver").getAsString().equals(icon.group(1))) return null;
            if (host.startsWith("farm") && !host.equals("farm" + owner.get("iconfarm").getAsInt() + ".staticflickr.com")) {
                return null;
            }
            return StubServer.Response.image(icon.group(2), 48, 48, path);
        }
        Matcher file = PHOTO_FILE.matcher(path);
        if (!file.matches()) return null;
        JsonObject p = mPhotosById.get(file.group(2));
        if (p == null || !p.get("server").getAsString().equals(file.group(1))) return null;
        String suffix = file.group(4) == null ? "" : file.group(4);
        if (!suffix.equals("o") && !SIZES.containsKey(suffix)) return null;
        String secret = suffix.equals("o") ? p.get("originalsecret").getAsString() : p.get("secret").getAsString();
        if (!secret.equals(file.group(3))) return null;
        int[] size = size(p, suffix);
        return StubServer.Response.image(file.group(2), size[0], size[1], path);
    }

    // ---------------------------------------------------------------- helpers

    /** Width and height of a photo at a size suffix: squares for s and q, else fitted, o = original. */
    private static int[] size(JsonObject p, String suffix) {
        int width = p.get("width").getAsInt();
        int height = p.get("height").getAsInt();
        if (suffix.equals("o")) return new int[]{width, height};
        int side = SIZES.get(suffix);
        if (suffix.equals("s") || suffix.equals("q")) return new int[]{side, side};
        return StubServer.fit(width, height, side);
    }

    private String username(JsonObject photo) {
        JsonObject owner = mPeople.get(photo.get("owner").getAsString());
        return owner == null ? "" : owner.get("username").getAsString();
    }

    private static List<JsonObject> sorted(List<JsonObject> photos, String sort) {
        Comparator<JsonObject> order;
        if (sort.startsWith("date-taken")) {
            order = Comparator.comparingLong(p -> p.get("datetaken").getAsLong());
        } else if (sort.startsWith("interestingness")) {
            order = Comparator.comparingLong(p -> p.get("views").getAsLong());
        } else {
            order = Comparator.comparingLong(p -> p.get("dateupload").getAsLong());
        }
        if (!sort.endsWith("-asc")) order = order.reversed();
        List<JsonObject> result = new ArrayList<>(photos);
        result.sort(order);
        return result;
    }

    private static int perPage(Map<String, List<String>> q) {
        int perPage = intParam(q, "per_page", 100);
        return perPage < 1 ? 100 : Math.min(perPage, 500);
    }

    private static <T> List<T> slice(List<T> list, int page, int perPage) {
        int from = (page - 1) * perPage;
        if (from >= list.size()) return new ArrayList<>();
        return list.subList(from, Math.min(list.size(), from + perPage));
    }

    private static List<String> strings(JsonObject o, String name) {
        List<String> result = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(name)) result.add(e.getAsString());
        return result;
    }

    private static JsonObject content(String value) {
        JsonObject json = new JsonObject();
        json.addProperty("_content", value);
        return json;
    }

    /** The clean form of a tag: lower case letters and digits only ("#Long Exposure" -> "longexposure"). */
    private static String clean(String tag) {
        return tag.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
    }

    private static List<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
                .filter(w -> !w.isEmpty()).collect(Collectors.toList());
    }

    private static List<String> tokens(JsonObject p) {
        List<String> tokens = words(p.get("title").getAsString() + " " + p.get("description").getAsString());
        tokens.addAll(strings(p, "tags"));
        return tokens;
    }

    private static boolean startsAWord(List<String> tokens, String word) {
        for (String token : tokens) {
            if (token.startsWith(word)) return true;
        }
        return false;
    }

    /** Title words weigh 3, tags 2, description words 1. */
    private static int relevance(JsonObject p, List<String> words) {
        int score = 0;
        for (String w : words) {
            if (startsAWord(words(p.get("title").getAsString()), w)) score += 3;
            if (startsAWord(strings(p, "tags"), w)) score += 2;
            if (startsAWord(words(p.get("description").getAsString()), w)) score += 1;
        }
        return score;
    }
}
