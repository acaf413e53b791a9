/*
 * Plain holder for one update record: eight String fields, each read and written through a getter
 * and setter that do no checks, so any value, null included, is kept as given.
 */
package com.dorlebex.wld.bean;

public class UpdateInfo {
    /**
     * Every field is text, ifup and addtime included; nothing here parses, compares or validates
     * them, so callers convert values themselves.
     */
    private String id;
    private String edition_id;
    private String oldedition_id;
    private String updescribe;
    private String ifup;
    private String upurl;
    private String addtime;
    private String html_edition_id;


    /**
     * html_edition_id is declared last, but its accessors come first; they work like the rest.
     */
    public String getHtml_edition_id() {
        return html_edition_id;
    }

    public void setHtml_edition_id(String html_edition_id) {
        this.html_edition_id = html_edition_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEdition_id() {
        return edition_id;
    }

    public void setEdition_id(String edition_id) {
        this.edition_id = edition_id;
    }

    public String getOldedition_id() {
        return oldedition_id;
    }

    public void setOldedition_id(String oldedition_id) {
        this.oldedition_id = oldedition_id;
    }

    public String getUpdescribe() {
        return updescribe;
    }

    public void setUpdescribe(String updescribe) {
        this.updescribe = updescribe;
    }

    public String getIfup() {
        return ifup;
    }

    public void setIfup(String ifup) {
        this.ifup = ifup;
    }

    public String getUpurl() {
        return upurl;
    }

    public void setUpurl(String upurl) {
        this.upurl = upurl;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
