package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;

/**
 * Stand-in backend, member area (C/M codes): devices, SMS codes, registration and login
 * sessions, real-name verification, login and trade passwords, bank cards.
 * The SMS "sent" to a phone is written to the server log and kept in {@link #sms}.
 */
public class Users {

    /** One member; balance and welfare are changed through Money.move. */
    public static class User {
        public String mobile;
        /** MD5 hex from the client, lower case. */
        public String pwd;
        public String payPwd = "";
        public String name = "";
        public String identityNo = "";
        public String shortMemCode;
        public String regTime;
        public String chid = "";
        public boolean newFlag = true;
        public BigDecimal balance = BackendServer.ZERO;
        public int point;
        public BigDecimal redEnvelopes = BackendServer.ZERO;

        public boolean verified() {
            return identityNo.length() > 0;
        }
    }

    /** A bound bank card. */
    public static class Card {
        public String idCard, mobile, bankId, bankName, cardNo, subBank, cityCode, bankMobile;
    }

    /** An SMS code sent for a purpose: 1 register, 2 find login password, 3 find trade password, 4 SMS login. */
    public static class Sms {
        public String token, mobile, type, code;
        public boolean used;
    }

    static final String[][] BANKS = {{"ICBC", "工商银行"}, {"ABC", "农业银行"}, {"BOC", "中国银行"},
            {"CCB", "建设银行"}, {"COMM", "交通银行"}, {"CMB", "招商银行"}};

    private final BackendServer s;
    public final Map<String, User> byMobile = new LinkedHashMap<String, User>();
    /** safToken -> mobile */
    public final Map<String, String> sessions = new HashMap<String, String>();
    /** smsToken -> the code sent, in sending order */
    public final Map<String, Sms> sms = new LinkedHashMap<String, Sms>();
    /** devId -> C003 data */
    public final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
    public final List<Card> cards = new ArrayList<Card>();
    /** C018: the company account that an Alipay transfer recharge is paid to {bankName, cardNo, name} */
    public final String[] companyAccount = {"招商银行", "6214 8301 2345 6789", "策略科技有限公司"};
    /** certCode -> {mobile, what it proves: "sms2", "sms3" or "id"} */
    private final Map<String, String[]> certs = new HashMap<String, String[]>();

    Users(BackendServer s) {
        this.s = s;
        Map<String, BackendServer.Handler> r = s.routes;
        r.put("C001", this::sendSms);
        r.put("C002", c -> {
            JSONObject d = new JSONObject();
            d.put("chkResult", byMobile.containsKey(checkMobile(c.str("mobile"))) ? "1" : "0");
            return d;
        });
        r.put("C003", c -> {
            String devId = "DEV" + BackendServer.randomDigits(12);
            devices.put(devId, c.data);
            JSONObject d = new JSONObject();
            d.put("devId", devId);
            return d;
        });
        r.put("C005", this::checkSms);
        r.put("C012", c -> {
            JSONObject d = new JSONObject();
            d.put("result", c.user().pwd.equalsIgnoreCase(c.str("pwd")) ? "1" : "0");
            return d;
        });
        r.put("M001", this::join);
        r.put("M002", c -> userJson(c.user()));
        r.put("M005", this::bindCard);
        r.put("M006", c -> {
            JSONArray a = new JSONArray();
            for (Card k : cardsOf(c.user().mobile)) a.add(cardJson(k));
            return a;
        });
        r.put("M007", c -> cardJson(card(c.user(), c.str("idCard"))));
        r.put("M008", c -> {
            JSONArray a = new JSONArray();
            for (String[] b : BANKS) {
                JSONObject o = new JSONObject();
                o.put("bankId", b[0]);
                o.put("bankName", b[1]);
                a.add(o);
            }
            return a;
        });
        r.put("M009", c -> {
            User u = c.user();
            if (u.payPwd.length() > 0) throw new Fail("MEM.008", "交易密码已设置");
            u.payPwd = newPassword(c.str("payPwd"), c.str("confPayPwd"));
            return null;
        });
        r.put("M010", c -> {
            User u = c.user();
            checkPayPwd(u, c.str("payPwd"));
            u.payPwd = newPassword(c.str("newPayPwd"), c.str("confPayPwd"));
            return null;
        });
        r.put("M011", c -> {
            User u = c.user();
            useCert(c.str("smsCertCode"), u.mobile, "sms3");
            if (u.verified()) useCert(c.str("identityCertCode"), u.mobile, "id");
            u.payPwd = newPassword(c.str("newPayPwd"), c.str("confPayPwd"));
            return null;
        });
        r.put("M012", c -> {
            User u = c.user();
            if (!u.pwd.equalsIgnoreCase(c.str("loginPwd"))) throw new Fail("MEM.005", "原登录密码错误");
            u.pwd = newPassword(c.str("newLoginPwd"), c.str("confLoginPwd"));
            return null;
        });
        r.put("M013", c -> {
            User u = registered(c.str("mobile"));
            useCert(c.str("smsCertCode"), u.mobile, "sms2");
            if (u.verified()) useCert(c.str("identityCertCode"), u.mobile, "id");
            u.pwd = newPassword(c.str("newLoginPwd"), c.str("confLoginPwd"));
            return null;
        });
        r.put("M014", this::verifyName);
        r.put("M015", c -> {
            User u = registered(checkMobile(c.str("mobile")));
            if (!u.pwd.equalsIgnoreCase(c.str("pwd"))) throw new Fail("MEM.005", "登录密码错误");
            return session(u);
        });
        r.put("M017", c -> {
            c.user();
            sessions.remove(c.env.getString("token"));
            return null;
        });
        r.put("M020", c -> {
            User u = c.str("mobile").length() > 0 ? registered(c.str("mobile")) : c.user();
            if (!u.verified()) throw new Fail("MEM.007", "您尚未实名认证");
            String no = c.str("identityNo").toUpperCase();
            if (no.length() < 6 || !u.identityNo.toUpperCase().endsWith(no)) throw new Fail("MEM.007", "身份证号不正确");
            JSONObject d = new JSONObject();
            d.put("certCode", cert(u.mobile, "id"));
            return d;
        });
        r.put("M021", c -> {
            User u = c.user();
            Card k = card(u, c.str("idCard"));
            checkPayPwd(u, c.str("payPwd"));
            cards.remove(k);
            return null;
        });
        r.put("C018", c -> {
            c.user();
            JSONObject d = new JSONObject();
            d.put("bankName", companyAccount[0]);
            d.put("cardNo", companyAccount[1]);
            d.put("name", companyAccount[2]);
            return d;
        });
        r.put("M023", c -> {
            User u = registered(checkMobile(c.str("mobile")));
            useSms(c, "4", u.mobile);
            return session(u);
        });
    }

    /** The user behind a token, null when unknown or logged out. */
    public User byToken(String token) {
        String m = token == null ? null : sessions.get(token);
        return m == null ? null : byMobile.get(m);
    }

    /** The latest SMS code sent to this mobile (any purpose), null if none. */
    public String smsCode(String mobile) {
        String code = null;
        for (Sms x : sms.values()) if (x.mobile.equals(mobile)) code = x.code;
        return code;
    }

    public List<Card> cardsOf(String mobile) {
        List<Card> out = new ArrayList<Card>();
        for (Card k : cards) if (k.mobile.equals(mobile)) out.add(k);
        return out;
    }

    Card card(User u, String idCard) {
        for (Card k : cardsOf(u.mobile)) if (k.idCard.equals(idCard)) return k;
        throw new Fail("MEM.009", "银行卡不存在");
    }

    static String checkMobile(String m) {
        if (!m.matches("1\\d{10}")) throw new Fail("MEM.003", "请输入正确的手机号码");
        return m;
    }

    User registered(String mobile) {
        User u = byMobile.get(mobile);
        if (u == null) throw new Fail("MEM.001", "该手机号未注册");
        return u;
    }

    private Object sendSms(Call c) {
        String type = c.str("type");
        String mobile;
        if ("3".equals(type)) {
            mobile = c.user().mobile;
        } else {
            mobile = checkMobile(c.str("mobile"));
            if ("1".equals(type) && byMobile.containsKey(mobile)) throw new Fail("MEM.002", "该手机号码已被注册");
            if (("2".equals(type) || "4".equals(type))) registered(mobile);
            if (!"1".equals(type) && !"2".equals(type) && !"4".equals(type)) throw new Fail("SYS.002", "短信类型不正确");
        }
        Sms x = new Sms();
        x.token = BackendServer.randomHex(24);
        x.mobile = mobile;
        x.type = type;
        x.code = BackendServer.randomDigits(6);
        sms.put(x.token, x);
        BackendServer.log("SMS to " + mobile + ": " + x.code);
        JSONObject d = new JSONObject();
        d.put("smsToken", x.token);
        return d;
    }

    /** The SMS of the request's smsToken, checked against valCode (and mobile when given). */
    private Sms smsOf(Call c) {
        Sms x = sms.get(c.str("smsToken"));
        if (x == null) throw new Fail("MEM.004", "请先获取验证码");
        String mobile = c.str("mobile");
        if (x.used || (mobile.length() > 0 && !mobile.equals(x.mobile))) throw new Fail("MEM.004", "验证码已失效，请重新获取");
        if (!x.code.equals(c.str("valCode"))) throw new Fail("MEM.004", "验证码错误");
        return x;
    }

    private void useSms(Call c, String type, String mobile) {
        Sms x = smsOf(c);
        if (!type.equals(x.type) || !x.mobile.equals(mobile)) throw new Fail("MEM.004", "验证码已失效，请重新获取");
        x.used = true;
    }

    private Object checkSms(Call c) {
        Sms x = smsOf(c);
        if ("3".equals(x.type) && !x.mobile.equals(c.user().mobile)) throw new Fail("MEM.004", "验证码已失效，请重新获取");
        User u = byMobile.get(x.mobile);
        JSONObject d = new JSONObject();
        d.put("identFlag", u != null && u.verified() ? "1" : "0");
        d.put("certCode", cert(x.mobile, "sms" + x.type));
        return d;
    }

    private String cert(String mobile, String what) {
        String code = BackendServer.randomHex(16);
        certs.put(code, new String[]{mobile, what});
        return code;
    }

    private void useCert(String code, String mobile, String what) {
        String[] c = certs.get(code);
        if (c == null || !c[0].equals(mobile) || !c[1].equals(what)) {
            throw new Fail("id".equals(what) ? "MEM.007" : "MEM.004", "id".equals(what) ? "请先验证身份证号" : "验证已失效，请重新获取验证码");
        }
        certs.remove(code);
    }

    private static String newPassword(String pwd, String conf) {
        if (pwd.length() == 0) throw new Fail("SYS.002", "请输入密码");
        if (!pwd.equalsIgnoreCase(conf)) throw new Fail("SYS.002", "两次输入的密码不一致");
        return pwd.toLowerCase();
    }

    /** MEM.008 when no trade password is set, MEM.006 when it is wrong. */
    static void checkPayPwd(User u, String md5) {
        if (u.payPwd.length() == 0) throw new Fail("MEM.008", "请先设置交易密码");
        if (!u.payPwd.equalsIgnoreCase(md5)) throw new Fail("MEM.006", "交易密码错误，请重新输入");
    }

    private Object join(Call c) {
        String mobile = checkMobile(c.str("mobile"));
        if (byMobile.containsKey(mobile)) throw new Fail("MEM.002", "该手机号码已被注册");
        useSms(c, "1", mobile);
        User u = add(mobile, newPassword(c.str("pwd"), c.str("confPwd")));
        u.chid = c.str("chid");
        s.content.message(mobile, "注册成功", "欢迎加入！完成实名认证并充值后即可发起策略。");
        JSONObject d = session(u);
        d.put("actDesc", "");
        return d;
    }

    /** A new member with this login password (MD5 hex). */
    public User add(String mobile, String pwd) {
        User u = new User();
        u.mobile = mobile;
        u.pwd = pwd.toLowerCase();
        u.regTime = BackendServer.fmt("yyyy-MM-dd HH:mm:ss", new Date());
        u.shortMemCode = BackendServer.randomHex(6).toUpperCase();
        byMobile.put(mobile, u);
        return u;
    }

    private JSONObject session(User u) {
        String token = BackendServer.randomHex(32);
        sessions.put(token, u.mobile);
        JSONObject d = new JSONObject();
        d.put("safToken", token);
        d.put("memShortCode", u.shortMemCode);
        return d;
    }

    private Object verifyName(Call c) {
        User u = c.user();
        if (u.verified()) throw new Fail("MEM.007", "您已完成实名认证");
        String name = c.str("name");
        String no = c.str("identityNo").toUpperCase();
        if (name.length() == 0 || !no.matches("\\d{15}|\\d{17}[0-9X]")) throw new Fail("MEM.007", "姓名或身份证号格式错误");
        for (User o : byMobile.values()) if (no.equals(o.identityNo)) throw new Fail("MEM.007", "该身份证号已被认证");
        u.name = name;
        u.identityNo = no;
        return null;
    }

    private Object bindCard(Call c) {
        User u = c.user();
        if (!u.verified()) throw new Fail("MEM.007", "请先进行实名认证");
        if (u.payPwd.length() == 0) throw new Fail("MEM.008", "请先设置交易密码");
        String bankName = null;
        for (String[] b : BANKS) if (b[0].equals(c.str("bankId"))) bankName = b[1];
        if (bankName == null) throw new Fail("MEM.009", "请选择银行");
        String no = c.str("cardNo").replace(" ", "");
        if (!no.matches("\\d{15,19}")) throw new Fail("MEM.009", "银行卡号不正确");
        if (!c.str("mobile").matches("1\\d{10}")) throw new Fail("MEM.009", "预留手机号码不正确");
        for (Card k : cards) if (k.cardNo.equals(no)) throw new Fail("MEM.009", "该银行卡已绑定");
        Card k = new Card();
        k.idCard = BackendServer.newId("BC");
        k.mobile = u.mobile;
        k.bankId = c.str("bankId");
        k.bankName = bankName;
        k.cardNo = no;
        k.subBank = c.str("openSubBankName");
        k.cityCode = c.str("openBankCityCode");
        k.bankMobile = c.str("mobile");
        cards.add(k);
        JSONObject d = new JSONObject();
        d.put("bankCardId", k.idCard);
        return d;
    }

    JSONObject cardJson(Card k) {
        JSONObject o = new JSONObject();
        o.put("idCard", k.idCard);
        o.put("bankId", k.bankId);
        o.put("bankName", k.bankName);
        o.put("cardNo", "**** **** **** " + k.cardNo.substring(k.cardNo.length() - 4));
        o.put("name", byMobile.get(k.mobile).name);
        return o;
    }

    JSONObject userJson(User u) {
        JSONObject o = new JSONObject();
        o.put("mobile", u.mobile);
        o.put("name", u.name);
        o.put("shortMemCode", u.shortMemCode);
        String no = u.identityNo;
        o.put("identityNo", no.length() == 0 ? "" : no.substring(0, 6) + " **** **** " + no.substring(no.length() - 4));
        o.put("nickName", BackendServer.maskMobile(u.mobile));
        o.put("headUrl", "");
        o.put("identitySt", u.verified() ? "1" : "0");
        o.put("bankcardSt", cardsOf(u.mobile).isEmpty() ? "0" : "1");
        o.put("payPwdSt", u.payPwd.length() > 0 ? "1" : "0");
        o.put("memberType", "1");
        o.put("newFlag", u.newFlag ? "1" : "0");
        o.put("status", "1");
        o.put("regTime", u.regTime);
        return o;
    }
}
