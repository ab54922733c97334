/*
 * Holds three account amount strings, am, vm and tm, which are filled from a JSON object by parse
 * or set one by one.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class AccountMoneyData implements Serializable {
    private static final long serialVersionUID = 1L;

    public AccountMoneyData(){

    }

    /**
     * All three fields start as empty strings, so the getters return "" until parse or a setter
     * changes them.
     */
    private String vm = "";
    private String tm = "";
    private String am = "";

    public String getVm() {
        return vm;
    }

    public void setVm(String vm) {
        this.vm = vm;
    }

    public String getTm() {
        return tm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public String getAm() {
        return am;
    }

    public void setAm(String am) {
        this.am = am;
    }

    /**
     * A null object leaves the current values untouched; otherwise each field takes whatever
     * JsonUtils.getString returns for its key.
     */
    public void parse(JSONObject jsonCode){
        if(jsonCode != null){
            am = JsonUtils.getString(jsonCode, "am");
            vm = JsonUtils.getString(jsonCode, "vm");
            tm = JsonUtils.getString(jsonCode, "tm");
        }
    }
}
