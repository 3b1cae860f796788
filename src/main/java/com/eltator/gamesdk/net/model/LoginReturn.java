/*
 * Data object for a login response, filled by Gson from JSON whose keys match the Java field
 * names, with currDomain the only renamed key. It extends BaseData, whose fields come along when
 * Gson reads or writes it. Two nested static classes hold the config block and the is_force block.
 * toString turns the whole object, nested beans included, back into JSON for logging or passing
 * on.
 */
package com.eltator.gamesdk.net.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginReturn extends BaseData {

    private String uid;
    private String uname;
    private String pwd;
    private String fcm;
    private String bindPhone;
    private int is_account_up;
    private ConfigBean config;
    private IsForceBean is_force;
    private int reg;
    /**
     * Reads the snake_case key curr_domain into a camelCase field; the JSON produced by toString
     * also uses curr_domain.
     */
    @SerializedName("curr_domain")
    private String currDomain;
    private int is_verify;
    private String sessionid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * This is the only constructor, so Gson cannot call a no-argument one. When parsing it builds
     * instances without running any constructor, and every field not present in the JSON stays
     * null or 0.
     */
    public LoginReturn(String uid, String uname) {
        this.uid = uid;
        this.uname = uname;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getFcm() {
        return fcm;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public int getIs_account_up() {
        return is_account_up;
    }

    public void setIs_account_up(int is_account_up) {
        this.is_account_up = is_account_up;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public IsForceBean getIs_force() {
        return is_force;
    }

    public void setIs_force(IsForceBean is_force) {
        this.is_force = is_force;
    }

    public int getReg() {
        return reg;
    }

    public void setReg(int reg) {
        this.reg = reg;
    }

    public String getCurrDomain() {
        return currDomain;
    }

    public void setCurrDomain(String currDomain) {
        this.currDomain = currDomain;
    }

    public int getIs_verify() {
        return is_verify;
    }

    public void setIs_verify(int is_verify) {
        this.is_verify = is_verify;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * Gson reflects over fields, so the output includes inherited BaseData fields and both nested
     * beans. It skips fields that are null by default, so missing values simply do not appear.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);

    }


    /**
     * Config section of the response. Most values are kept as strings, while show_fr and
     * webLeiXing are ints, so the JSON for those two must hold numbers Gson can read as int.
     */
    public static class ConfigBean {

        private String UIType;
        private String UIForce;
        private String right_in;
        private String show_gift;
        private String show_kf;
        private String float_window_icon;
        private String window_top_bg;
        private String welcome_img;
        private String game_env;
        private int show_fr;
        private String game_type;
        private String pptype;
        private int webLeiXing;
        /**
         * With a wildcard element type Gson cannot build typed objects, so elements come back as
         * generic values: maps for objects, and strings, doubles or booleans for scalars. Callers
         * must cast accordingly.
         */
        private List<?> localPushArr;
        private List<?> xiuLi;

        public String getUIType() {
            return UIType;
        }

        public void setUIType(String UIType) {
            this.UIType = UIType;
        }

        public String getUIForce() {
            return UIForce;
        }

        public void setUIForce(String UIForce) {
            this.UIForce = UIForce;
        }

        public String getRight_in() {
            return right_in;
        }

        public void setRight_in(String right_in) {
            this.right_in = right_in;
        }

        public String getShow_gift() {
            return show_gift;
        }

        public void setShow_gift(String show_gift) {
            this.show_gift = show_gift;
        }

        public String getShow_kf() {
            return show_kf;
        }

        public void setShow_kf(String show_kf) {
            this.show_kf = show_kf;
        }

        public String getFloat_window_icon() {
            return float_window_icon;
        }

        public void setFloat_window_icon(String float_window_icon) {
            this.float_window_icon = float_window_icon;
        }

        public String getWindow_top_bg() {
            return window_top_bg;
        }

        public void setWindow_top_bg(String window_top_bg) {
            this.window_top_bg = window_top_bg;
        }

        public String getWelcome_img() {
            return welcome_img;
        }

        public void setWelcome_img(String welcome_img) {
            this.welcome_img = welcome_img;
        }

        public String getGame_env() {
            return game_env;
        }

        public void setGame_env(String game_env) {
            this.game_env = game_env;
        }

        public int getShow_fr() {
            return show_fr;
        }

        public void setShow_fr(int show_fr) {
            this.show_fr = show_fr;
        }

        public String getGame_type() {
            return game_type;
        }

        public void setGame_type(String game_type) {
            this.game_type = game_type;
        }

        public String getPptype() {
            return pptype;
        }

        public void setPptype(String pptype) {
            this.pptype = pptype;
        }

        public int getWebLeiXing() {
            return webLeiXing;
        }

        public void setWebLeiXing(int webLeiXing) {
            this.webLeiXing = webLeiXing;
        }

        public List<?> getLocalPushArr() {
            return localPushArr;
        }

        public void setLocalPushArr(List<?> localPushArr) {
            this.localPushArr = localPushArr;
        }

        public List<?> getXiuLi() {
            return xiuLi;
        }

        public void setXiuLi(List<?> xiuLi) {
            this.xiuLi = xiuLi;
        }
    }

    /**
     * Holds the three int flags of the is_force block. Any key missing from the JSON leaves its
     * field at 0.
     */
    public static class IsForceBean {

        private int reg;
        private int p;
        private int login;

        public int getReg() {
            return reg;
        }

        public void setReg(int reg) {
            this.reg = reg;
        }

        public int getP() {
            return p;
        }

        public void setP(int p) {
            this.p = p;
        }

        public int getLogin() {
            return login;
        }

        public void setLogin(int login) {
            this.login = login;
        }

        /**
         * Used only when this bean is printed on its own. Inside LoginReturn.toString, Gson
         * serializes the fields directly and ignores this method.
         */
        @Override
        public String toString() {
            return "IsForceBean{" +
                    "reg=" + reg +
                    ", p=" + p +
                    ", login=" + login +
                    '}';
        }
    }
}
