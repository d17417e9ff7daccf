package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Stand-in for the app's own wallpaper server (data: wallpapers.json), the same on every .example
 * host (images.example, wallpapers.example, wallz.example, api.photos.example):
 * GET /category: the phone-maker categories (id, name, number, thumb, wall, lastupdate);
 * GET /{name}/wall: a category's walls, newest first (id, name, link, linkCompressed, thumb,
 * category = the phone model, number = walls of that model, lastupdate);
 * GET /pin.json: the pins pushed to every user (pinName, category, type);
 * GET /{name}/{full|compressed|thumb}/{file}: the images those links name (links are relative to
 * the host, as the app adds it).
 */
class WallServerStub {
    private static final Pattern WALL_LIST = Pattern.compile("/([^/]+)/wall");
    private static final Pattern IMAGE = Pattern.compile("/([^/]+)/(full|compressed|thumb)/([^/]+)");

    private final List<JsonObject> mCategories = new ArrayList<>();
    private final List<JsonObject> mWalls = new ArrayList<>();
    private final JsonArray mPins;

    WallServerStub(JsonElement data) {
        JsonObject root = data.getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("categories")) mCategories.add(e.getAsJsonObject());
        for (JsonElement e : root.getAsJsonArray("walls")) mWalls.add(e.getAsJsonObject());
        mPins = root.getAsJsonArray("pins");
    }

    StubServer.Response handle(String path) throws IOException {
        if (path.equals("/category")) return StubServer.Response.json(200, categories());
        if (path.equals("/pin.json")) return StubServer.Response.json(200, mPins);
        Matcher list = WALL_LIST.matcher(path);
        if (list.matches()) {
            JsonArray walls = walls(list.group(1));
            return walls == null ? null : StubServer.Response.json(200, walls);
        }
        Matcher image = IMAGE.matcher(path);
        if (image.matches()) return image(image.group(1), image.group(2), image.group(3), path);
        return null;
    }

    private JsonArray categories() {
        JsonArray result = new JsonArray();
        for (JsonObject c : mCategories) {
            String name = c.get("name").getAsString();
            List<JsonObject> walls = wallsOf(name);
            JsonObject category = new JsonObject();
            category.addProperty("id", c.get("id").getAsInt());
            category.addProperty("name", name);
            category.addProperty("number", walls.size());
            // The newest wall is the category's thumb and its date the category's last update.
            if (!walls.isEmpty()) category.addProperty("thumb", link(walls.get(0), "thumb"));
            category.addProperty("wall", name + "/wall");
            category.addProperty("lastupdate", walls.isEmpty() ? 0 : walls.get(0).get("added").getAsLong());
            result.add(category);
        }
        return result;
    }

    /** Null for a category that doesn't exist. */
    private JsonArray walls(String name) {
        if (mCategories.stream().noneMatch(c -> c.get("name").getAsString().equals(name))) return null;
        List<JsonObject> walls = wallsOf(name);
        JsonArray result = new JsonArray();
        for (JsonObject w : walls) {
            String model = w.get("model").getAsString();
            JsonObject wall = new JsonObject();
            wall.addProperty("id", w.get("id").getAsInt());
            wall.addProperty("name", w.get("name").getAsString());
            wall.addProperty("link", link(w, "full"));
            wall.addProperty("linkCompressed", link(w, "compressed"));
            wall.addProperty("thumb", link(w, "thumb"));
            wall.addProperty("category", model);
            wall.addProperty("number", walls.stream().filter(x -> x.get("model").getAsString().equals(model)).count());
            wall.addProperty("lastupdate", w.get("added").getAsLong());
            result.add(wall);
        }
        return result;
    }

    /** Full size as in the data, compressed at most 960 px and thumb at most 480 px on the long side. */
    private StubServer.Response image(String name, String kind, String file, String path) throws IOException {
        JsonObject wall = mWalls.stream()
                .filter(w -> w.get("oem").getAsString().equals(name) && w.get("file").getAsString().equals(file))
                .findFirst().orElse(null);
        if (wall == null) return null;
        int width = wall.get("width").getAsInt();
        int height = wall.get("height").getAsInt();
        int[] size = kind.equals("full") ? new int[]{width, height}
                : StubServer.fit(width, height, kind.equals("compressed") ? 960 : 480);
        return StubServer.Response.image("wall" + wall.get("id").getAsInt(), size[0], size[1], path);
    }

    /** A category's walls, newest first. */
    private List<JsonObject> wallsOf(String name) {
        return mWalls.stream().filter(w -> w.get("oem").getAsString().equals(name))
                .sorted(Comparator.comparingLong((JsonObject w) -> w.get("added").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    private static String link(JsonObject wall, String kind) {
        return wall.get("oem").getAsString() + "/" + kind + "/" + wall.get("file").getAsString();
    }
}
