// Part of the stand-in for the shop's server: the home page (act=index: adverts, then the home2, home1, goods and
// home3 blocks in the order seed-home.json lists them, the goods filled in from the goods list), the version check
// (r=Index/Getversion) and the app's packages themselves (/app/...).
package mall.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mall.Mall;

public class HomeRoutes {

    public static void register(final Mall m) {
        m.route("index/", req -> {
            JsonArray datas = new JsonArray();
            JsonObject advList = new JsonObject();
            advList.add("item", items(m.list("home_adverts")));
            JsonObject adv = new JsonObject();
            adv.add("adv_list", advList);
            datas.add(adv);
            for (JsonObject block : m.list("home_blocks")) {
                String name = block.get("block").getAsString();
                JsonObject body = block.deepCopy();
                body.remove("block");
                if (name.equals("goods")) {
                    JsonArray goods = new JsonArray();
                    for (JsonElement id : body.remove("goods_ids").getAsJsonArray()) {
                        JsonObject g = m.find("goods", "goods_id", id.getAsString());
                        if (g != null) {
                            goods.add(goodsItem(g));
                        }
                    }
                    body.add("item", goods);
                }
                JsonObject o = new JsonObject();
                o.add(name, body);
                datas.add(o);
            }
            return Mall.datas(datas);
        });
        m.route("Index/Getversion", req -> {
            JsonObject latest = latest(m, req.p("type", "1"));
            JsonObject o = new JsonObject();
            if (latest != null && Integer.parseInt(req.p("version", "0")) < latest.get("version_code").getAsInt()) {
                o.addProperty("status", 1);
                JsonObject datas = new JsonObject();
                datas.addProperty("logo", "http://api.shop.example/app/" + latest.get("package").getAsString());
                o.add("datas", datas);
            } else {
                o.addProperty("status", 0);
            }
            return o;
        });
        m.path("/app/", req -> {
            JsonObject v = m.find("app_versions", "package", req.path.substring("/app/".length()));
            return v == null ? Mall.error("no such package") : new Mall.Raw("application/vnd.android.package-archive", pack(v));
        });
    }

    private static JsonArray items(Iterable<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o.deepCopy());
        }
        return a;
    }

    private static JsonObject goodsItem(JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("goods_id", g.get("goods_id").getAsString());
        o.addProperty("goods_name", g.get("goods_name").getAsString());
        o.addProperty("goods_price", g.get("goods_price").getAsString());
        o.addProperty("goods_image", g.get("goods_image").getAsString());
        return o;
    }

    /** The newest version released for the app type, or null. */
    private static JsonObject latest(Mall m, String type) {
        JsonObject latest = null;
        for (JsonObject v : m.findAll("app_versions", "type", type)) {
            if (latest == null || v.get("version_code").getAsInt() > latest.get("version_code").getAsInt()) {
                latest = v;
            }
        }
        return latest;
    }

    /** The package: a zip (as an apk is) naming its version. */
    private static byte[] pack(JsonObject v) {
        // Unlike a real Android package, which carries at least a manifest and compiled code, this
        // zip holds only a version.txt entry, so Android cannot install it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("versionCode=" + v.get("version_code").getAsString() + "\nversionName="
                    + v.get("version_name").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
