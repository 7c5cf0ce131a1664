/*
 * Plain holder for one box attribute, given as code, category, label, kind and value in
 * constructor order.
 */
package com.mt.sensablecare.model;

public class BoxInfo {

    public String value;
    public String label;
    public String code;
    public String category;
    public String kind;

    public BoxInfo(String code, String category, String label, String kind, String value) {
        this.value = value;
        this.label = label;
        this.code = code;
        this.category = category;
        this.kind = kind;
    }


}
