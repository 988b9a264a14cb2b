// Part of the stand-in for the shop's server: member_index, logout, member_information upload (the avatar) and
// member_security (SMS codes, login and pay passwords, the bound mobile). No SMS can be sent here: the code that
// would be sent is kept with the member as "auth_code" (with "auth_mobile", the number it went to).
package mall.routes;

import static mall.Mall.str;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.Random;

import mall.Mall;

public class MemberRoutes {
    static final String AVATARS = "/data/upload/avatar/";
    static final Random random = new Random();

    public static void register(final Mall m) {
        m.route("member_index/", req -> {
            JsonObject member = m.loggedIn(req);
            String id = str(member, "member_id");
            JsonObject states = new JsonObject();
            int[] count = new int[5];
            for (JsonObject o : m.findAll("orders", "member_id", id)) {
                int s = o.get("order_state").getAsInt();
                if (s == 0) {
                    count[0]++;
                } else if (s == 10) {
                    count[1]++;
                } else if (s == 30) {
                    count[2]++;
                } else if (s == 40) {
                    count[4]++;
                    if (!o.has("evaluation_state") || o.get("evaluation_state").getAsInt() == 0) {
                        count[3]++;
                    }
                }
            }
            states.addProperty("state_cancel", String.valueOf(count[0]));
            states.addProperty("state_new", String.valueOf(count[1]));
            states.addProperty("state_send", String.valueOf(count[2]));
            states.addProperty("state_noeval", String.valueOf(count[3]));
            states.addProperty("state_success", String.valueOf(count[4]));
            JsonObject info = new JsonObject();
            info.addProperty("user_name", str(member, "member_name"));
            info.addProperty("avator", str(member, "member_avatar"));
            info.addProperty("point", str(member, "member_points"));
            info.addProperty("storenum", String.valueOf(m.findAll("store_favorites", "member_id", id).size()));
            info.addProperty("goodsnum", String.valueOf(m.findAll("goods_favorites", "member_id", id).size()));
            info.addProperty("browsenum", String.valueOf(m.findAll("browse", "member_id", id).size()));
            info.addProperty("member_mobile", str(member, "member_mobile"));
            info.addProperty("member_mobile_bind", str(member, "member_mobile").isEmpty() ? "0" : "1");
            info.add("order_state_count", states);
            JsonObject datas = new JsonObject();
            datas.add("member_info", info);
            return Mall.datas(datas);
        });
        m.route("logout/", req -> {
            JsonObject member = m.member(req);
            if (member == null || !str(member, "member_name").equals(req.p("username"))) {
                return Mall.error("退出失败");
            }
            member.remove("key");
            return Mall.datas(new JsonPrimitive("1"));
        });
        m.route("member_information/upload", req -> {
            JsonObject member = m.loggedIn(req);
            byte[] pic = req.files.get("pic");
            if (pic == null || pic.length == 0) {
                return Mall.error("请选择头像图片");
            }
            String file = "avatar_" + str(member, "member_id") + "_" + m.newId() + ".png";
            JsonObject avatar = new JsonObject();
            avatar.addProperty("member_id", str(member, "member_id"));
            avatar.addProperty("file", file);
            avatar.addProperty("data", Base64.getEncoder().encodeToString(pic));
            m.list("avatars").add(avatar);
            member.addProperty("member_avatar", "http://www.shop.example" + AVATARS + file);
            return Mall.datas(new JsonPrimitive("1"));
        });
        m.path(AVATARS, req -> {
            JsonObject avatar = m.find("avatars", "file", req.path.substring(AVATARS.length()));
            if (avatar == null) {
                return Mall.error("图片不存在");
            }
            return new Mall.Raw("image/png", Base64.getDecoder().decode(str(avatar, "data")));
        });

        // 发送验证码到已绑定的手机（回复的state在最外层）
        m.route("member_security/send_auth_code", req -> {
            JsonObject member = m.loggedIn(req);
            JsonObject o = new JsonObject();
            if (str(member, "member_mobile").isEmpty()) {
                o.addProperty("state", false);
                o.addProperty("msg", "请先绑定手机");
                return o;
            }
            sendCode(member, str(member, "member_mobile"));
            o.addProperty("state", true);
            o.addProperty("msg", "验证码已发出");
            return o;
        });
        // 验证发到已绑定手机的验证码，通过后才可修改密码或手机
        m.route("member_security/auth", req -> {
            JsonObject member = m.loggedIn(req);
            String type = req.p("type", "");
            if (!type.equals("modify_pwd") && !type.equals("modify_paypwd") && !type.equals("modify_mobile")) {
                return Mall.error("参数错误");
            }
            if (!codeMatches(member, str(member, "member_mobile"), req.p("auth_code"))) {
                return status(false, "验证码错误");
            }
            member.addProperty("auth_ok", type);
            return status(true, "验证成功");
        });
        m.route("member_security/modify_pwd", req -> modifyPassword(m, req, "modify_pwd", "member_passwd"));
        m.route("member_security/modify_paypwd", req -> modifyPassword(m, req, "modify_paypwd", "member_paypwd"));
        // 发送验证码到要绑定的新手机（回复的state在datas里）
        m.route("member_security/send_modify_mobile", req -> {
            JsonObject member = m.loggedIn(req);
            String mobile = req.p("mobile", "");
            JsonObject datas = new JsonObject();
            if (!mobile.matches("^1[3-9]\\d{9}$")) {
                datas.addProperty("state", false);
                datas.addProperty("msg", "手机号码格式不正确");
            } else if (!str(member, "member_mobile").isEmpty() && !"modify_mobile".equals(str(member, "auth_ok"))) {
                datas.addProperty("state", false);
                datas.addProperty("msg", "请先验证原手机");
            } else {
                sendCode(member, mobile);
                datas.addProperty("state", true);
            }
            return Mall.datas(datas);
        });
        m.route("member_security/modify_mobile", req -> {
            JsonObject member = m.loggedIn(req);
            String mobile = req.p("mobile", "");
            if (!codeMatches(member, mobile, req.p("auth_code"))) {
                return status(false, "验证码错误");
            }
            member.addProperty("member_mobile", mobile);
            member.remove("auth_code");
            member.remove("auth_mobile");
            member.remove("auth_ok");
            return status(true, "手机绑定成功");
        });
    }

    private static Object modifyPassword(Mall m, Mall.Req req, String authType, String field) {
        JsonObject member = m.loggedIn(req);
        if (!authType.equals(str(member, "auth_ok"))) {
            return status(false, "请先验证手机");
        }
        String password = req.p("password", "");
        if (password.isEmpty()) {
            return status(false, "密码不能为空");
        }
        if (!password.equals(req.p("confirm_password"))) {
            return status(false, "两次输入的密码不一致");
        }
        member.addProperty(field, password);
        member.remove("auth_code");
        member.remove("auth_mobile");
        member.remove("auth_ok");
        return status(true, "密码修改成功");
    }

    /** The code a text message would carry, kept with the member together with the number it went to. */
    private static void sendCode(JsonObject member, String mobile) {
        member.addProperty("auth_code", String.format("%06d", random.nextInt(1000000)));
        member.addProperty("auth_mobile", mobile);
    }

    private static boolean codeMatches(JsonObject member, String mobile, String code) {
        return code != null && !code.isEmpty() && code.equals(str(member, "auth_code")) && mobile.equals(str(member, "auth_mobile"));
    }

    private static JsonObject status(boolean ok, String msg) {
        JsonObject datas = new JsonObject();
        datas.addProperty("status", ok);
        datas.addProperty("msg", msg);
        return Mall.datas(datas);
    }
}
