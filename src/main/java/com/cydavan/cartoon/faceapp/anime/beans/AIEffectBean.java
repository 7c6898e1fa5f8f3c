/*
 * Holds one effect as Gson fills it from the materials JSON; being Serializable, it can be passed
 * as a Serializable Intent or Bundle extra.
 */
package com.cydavan.cartoon.faceapp.anime.beans;

import java.io.Serializable;

/**
 * One AI effect: its display data and what the AI server needs to apply it. The field names are the
 * JSON keys of the effect groups read with Gson.
 */
public class AIEffectBean implements Serializable {

    private String name;
    private String icon;
    private String desc;
    /**
     * icon_w and icon_h have no setters, so only Gson sets them; a key missing from the JSON
     * leaves 0.
     */
    private int icon_w;
    private int icon_h;
    private String ai_type;
    /**
     * Null when the JSON has no such key, since Gson then leaves the field unset.
     */
    private String[] ai_url;
    /**
     * These three ints stay 0 when their keys are absent, so readers must treat 0 as "not given".
     */
    private int ai_request_area;
    private int ai_output_scale;
    private int ai_face_num;
    /**
     * Unlike desc and the icon size, this has a setter, so code can fill it after parsing.
     */
    private String group_name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public int getIcon_w() {
        return icon_w;
    }

    public int getIcon_h() {
        return icon_h;
    }

    public String getAi_type() {
        return ai_type;
    }

    public void setAi_type(String ai_type) {
        this.ai_type = ai_type;
    }

    /**
     * Returns the array itself, so a caller's change to an element also changes this bean.
     */
    public String[] getAi_url() {
        return ai_url;
    }

    public void setAi_url(String[] ai_url) {
        this.ai_url = ai_url;
    }

    public int getAi_request_area() {
        return ai_request_area;
    }

    public void setAi_request_area(int ai_request_area) {
        this.ai_request_area = ai_request_area;
    }

    public int getAi_output_scale() {
        return ai_output_scale;
    }

    public void setAi_output_scale(int ai_output_scale) {
        this.ai_output_scale = ai_output_scale;
    }

    public int getAi_face_num() {
        return ai_face_num;
    }

    public void setAi_face_num(int ai_face_num) {
        this.ai_face_num = ai_face_num;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
}
