// Part of the stand-in for the shop's server: login (the password is checked against the members, who get a new
// key) and login/register (a taken name is refused; a new member is added and logged in).
package mall.routes;

import com.google.gson.JsonObject;

import mall.Mall;

public class LoginRoutes {

    public static void register(final Mall m) {
        m.route("login/", req -> {
            JsonObject member = m.find("members", "member_name", req.p("username", ""));
            if (member == null || !member.get("member_passwd").getAsString().equals(req.p("password"))) {
                return Mall.error("用户名或密码错误");
            }
            member.addProperty("key", Mall.newKey());
            return reply(member);
        });
        m.route("login/register", req -> {
            if (m.find("members", "member_name", req.p("username", "")) != null) {
                return Mall.error("用户名已存在");
            }
            JsonObject member = new JsonObject();
            String id = m.newId();
            member.addProperty("member_id", id);
            member.addProperty("member_name", req.p("username"));
            member.addProperty("member_passwd", req.p("password"));
            member.addProperty("key", Mall.newKey());
            member.addProperty("member_email", req.p("email"));
            member.addProperty("member_mobile", "");
            member.addProperty("member_points", "0");
            member.addProperty("member_avatar", "http://www.shop.example/images/avatar/" + id + ".png");
            m.list("members").add(member);
            return reply(member);
        });
    }

    static JsonObject reply(JsonObject member) {
        JsonObject datas = new JsonObject();
        datas.addProperty("username", member.get("member_name").getAsString());
        datas.addProperty("key", member.get("key").getAsString());
        datas.addProperty("uid", member.get("member_id").getAsString());
        return Mall.datas(datas);
    }
}
