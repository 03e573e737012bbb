/*
 * Registers the account routes on the given BackendServer and answers them from its Store. Users
 * are string maps in st.users under a fresh id, found by mobile, token, uid or identity card. An
 * SMS code is six random digits kept per mobile, and checkCode removes it once it matches, so each
 * code works only once. Every sign-in ends in loginData, which issues a new token; a login without
 * a mobile, or an Idcard call without a card, finds the user by that token. Refusals go through
 * fail, which answers code "201".
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.restOk;

/**
 * Sign-in and accounts (a sign-in service stand-in: SMS codes are printed, not sent), profile,
 * daily sign (the day is kept; no points), feedback, splash, version check, payment (orders are
 * recorded, nothing is paid) and VIP (never VIP).
 */
class Accounts {

    private static final String[] PROFILE_KEYS = {"nickName", "email", "mobile", "realName", "identityCard",
            "securityID", "gender", "birthday", "height", "weight"};

    private final BackendServer s;
    private final Store st;

    Accounts(BackendServer server) {
        s = server;
        st = server.store;
        s.on("/sms/send", this::sendSms);
        s.on("/user", this::register);
        s.on("/user/login", this::login);
        s.on("/user/openConnect", this::openConnect);
        s.on("/user/login/Idcard", this::idCardLogin);
        s.on("/user/password/new", this::newPassword);
        s.on("/user/basicInfo/{}", this::basicInfo);
        s.on("/user/avatar/{}", this::avatar);
        s.on("/user/sign", r -> user(r.p("userId")) == null ? fail("用户不存在")
                : ok(obj("isSigned", Store.today().equals(user(r.p("userId")).get("signDate")) ? "0" : "1")));
        s.on("/user/sign/add", r -> {
            Map<String, String> u = user(r.p("userId"));
            if (u == null) {
                return fail("用户不存在");
            }
            u.put("signDate", Store.today());
            return ok("");
        });
        s.on("/feedback", this::feedback);
        s.on("/user/pushbind", r -> {
            Map<String, String> u = user(r.p("userId"));
            if (u == null) {
                return fail("用户不存在");
            }
            u.put("registrationId", r.p("registrationId"));
            return ok("");
        });
        s.on("/user/{}", this::profile);
        s.on("/splash/{}", r -> ok(st.list("splash")));
        s.on("/version/user/{}", r -> ok(obj("hasNew", "1", "force", "0", "content", "", "url", "")));
        s.on("/pay/alipay/preparam", r -> order(r, "alipay"));
        s.on("/pay/weixin/prepay", r -> order(r, "weixin"));
        s.on("/rest/vip/isVipNew", r -> restOk(obj("status", "0")));
    }

    Map<String, String> user(String id) {
        return st.users.get(id);
    }

    private Object sendSms(BackendServer.Req r) {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        boolean known = st.userBy("mobile", mobile) != null;
        if ("0".equals(r.p("flag")) && known) {
            return fail("该手机号已注册");
        }
        if ("1".equals(r.p("flag")) && !known) {
            return fail("该手机号未注册");
        }
        String code = String.format("%06d", new Random().nextInt(1000000));
        st.smsCodes.put(mobile, code);
        System.out.println("backend: SMS code for " + mobile + ": " + code);
        return ok(obj());
    }

    private String checkCode(String mobile, String captcha) {
        if (captcha.isEmpty() || !captcha.equals(st.smsCodes.get(mobile))) {
            return "验证码错误";
        }
        st.smsCodes.remove(mobile);
        return null;
    }

    private Object register(BackendServer.Req r) {
        String mobile = r.p("mobile");
        if (st.userBy("mobile", mobile) != null) {
            return fail("该手机号已注册");
        }
        String error = checkCode(mobile, r.p("captcha"));
        if (error != null) {
            return fail(error);
        }
        if (r.p("password").length() < 6) {
            return fail("密码不能少于6位");
        }
        Map<String, String> u = newUser();
        u.put("mobile", mobile);
        u.put("password", r.p("password"));
        u.put("realName", r.p("realName"));
        u.put("identityCard", r.p("identityCard"));
        return ok(loginData(u));
    }

    private Map<String, String> newUser() {
        Map<String, String> u = new LinkedHashMap<>();
        String id = st.newId();
        u.put("id", id);
        for (String k : PROFILE_KEYS) {
            u.put(k, "");
        }
        u.put("avatar", "");
        u.put("isBasicInfo", "1");
        u.put("point", "0");
        u.put("sportGoal", "0");
        u.put("sleepGoal", "0");
        st.users.put(id, u);
        return u;
    }

    /** LoginDataEntity; a new token is issued at every sign-in, and seeded groups are joined. */
    private Map<String, Object> loginData(Map<String, String> u) {
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        st.joinSeededGroups(u);
        return obj("userId", u.get("id"), "token", u.get("token"), "isBasicInfo", u.get("isBasicInfo"),
                "point", u.get("point"), "MIMCtoken", "");
    }

    private Object login(BackendServer.Req r) {
        if (!r.p("mobile").isEmpty()) {
            Map<String, String> u = st.userBy("mobile", r.p("mobile").replace(" ", ""));
            if (u == null) {
                return fail("该手机号未注册");
            }
            if (!r.p("password").equals(u.get("password"))) {
                return fail("密码错误");
            }
            return ok(loginData(u));
        }
        Map<String, String> u = st.userBy("token", r.p("token"));
        return u == null ? fail("登录已失效，请重新登录") : ok(loginData(u));
    }

    private Object openConnect(BackendServer.Req r) {
        if (r.p("uid").isEmpty()) {
            return fail("第三方登录失败");
        }
        Map<String, String> u = st.userBy("uid", r.p("uid"));
        if (u == null) {
            u = newUser();
            u.put("uid", r.p("uid"));
            u.put("nickName", r.p("nickName"));
            u.put("avatar", r.p("avatar"));
            u.put("wxUnionId", r.p("wxUnionId"));
        }
        return ok(loginData(u));
    }

    private Object idCardLogin(BackendServer.Req r) throws Exception {
        String card = r.p("Idcard");
        if (card.isEmpty()) {
            Map<String, String> u = st.userBy("token", r.p("token"));
            return u == null ? fail("登录已失效，请重新登录") : ok(loginData(u));
        }
        Map<String, String> u = st.userBy("identityCard", card);
        if (u == null) {
            u = newUser();
            u.put("identityCard", card);
            u.put("realName", r.p("name"));
        }
        if (r.files.containsKey("cardPhoto")) {
            u.put("cardPhoto", s.saveFile(r, r.files.get("cardPhoto"), "zp.bmp"));
        }
        return ok(loginData(u));
    }

    private Object newPassword(BackendServer.Req r) {
        Map<String, String> u = st.userBy("mobile", r.p("mobile"));
        if (u == null) {
            return fail("该手机号未注册");
        }
        String error = checkCode(r.p("mobile"), r.p("captcha"));
        if (error != null) {
            return fail(error);
        }
        if (r.p("newPassword").length() < 6) {
            return fail("密码不能少于6位");
        }
        u.put("password", r.p("newPassword"));
        return ok(obj());
    }

    /** GET reads PersonInfoEntity; profile fields given as parameters are stored first. */
    private Object profile(BackendServer.Req r) {
        Map<String, String> u = user(r.seg[0]);
        if (u == null) {
            return fail("用户不存在");
        }
        for (String k : PROFILE_KEYS) {
            if (r.params.containsKey(k)) {
                u.put(k, r.p(k));
            }
        }
        return ok(personInfo(u));
    }

    private Map<String, Object> personInfo(Map<String, String> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : PROFILE_KEYS) {
            m.put(k, u.get(k));
        }
        m.put("avatar", u.get("avatar"));
        m.put("point", u.get("point"));
        m.put("isVip", "1");
        int groups = 0;
        for (Map<String, String> member : st.members) {
            if (u.get("id").equals(member.get("userId"))) {
                groups++;
            }
        }
        int collected = 0;
        for (String c : st.collects) {
            if (c.split("\\|")[1].equals(u.get("id"))) {
                collected++;
            }
        }
        m.put("groupNumber", String.valueOf(groups));
        m.put("collect", String.valueOf(collected));
        return m;
    }

    private Object basicInfo(BackendServer.Req r) {
        Map<String, String> u = user(r.seg[0]);
        if (u == null) {
            return fail("用户不存在");
        }
        for (String k : new String[]{"gender", "birthday", "height", "weight"}) {
            if (r.p(k).isEmpty()) {
                return fail("请填写完整的基本资料");
            }
            u.put(k, r.p(k));
        }
        u.put("isBasicInfo", "0");
        return ok("");
    }

    private Object avatar(BackendServer.Req r) throws Exception {
        Map<String, String> u = user(r.seg[0]);
        byte[] file = r.files.get("avatar");
        if (u == null || file == null) {
            return fail("头像上传失败");
        }
        u.put("avatar", s.saveFile(r, file, "head_photo.jpg"));
        return ok(personInfo(u));
    }

    private Object feedback(BackendServer.Req r) {
        if (user(r.p("userId")) == null || r.p("content").isEmpty()) {
            return fail("请输入反馈内容");
        }
        Map<String, String> f = new LinkedHashMap<>();
        f.put("userId", r.p("userId"));
        f.put("content", r.p("content"));
        f.put("createTime", Store.now());
        st.feedbacks.add(f);
        return ok("");
    }

    /** Records the order; the app then hands it to the payment SDK, whose stand-in answers unpaid. */
    private Object order(BackendServer.Req r, String channel) {
        if (user(r.p("userId")) == null) {
            return fail("用户不存在");
        }
        Map<String, String> o = new LinkedHashMap<>(r.params);
        String id = st.newId();
        o.put("id", id);
        o.put("channel", channel);
        o.put("status", "unpaid");
        o.put("createTime", Store.now());
        st.orders.add(o);
        if ("alipay".equals(channel)) {
            return ok(obj("orderInfo", "out_trade_no=" + id + "&total_fee=" + r.p("totalFee"), "sign", ""));
        }
        return ok(obj("partnerId", "", "prepayId", id, "nonceStr", id, "timeStamp",
                String.valueOf(System.currentTimeMillis() / 1000), "packageValue", "Sign=WXPay", "sign", ""));
    }
}
