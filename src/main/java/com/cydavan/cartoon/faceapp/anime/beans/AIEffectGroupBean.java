package com.cydavan.cartoon.faceapp.anime.beans;

import java.util.List;

/**
 * A named group of AI effects, as the materials server sends it (read with Gson).
 */
public class AIEffectGroupBean {

    private String name;
    /**
     * Null, not an empty list, when the JSON has no material key.
     */
    private List<AIEffectBean> material;

    public String getName() {
        return name;
    }

    public List<AIEffectBean> getMaterial() {
        return material;
    }
}
