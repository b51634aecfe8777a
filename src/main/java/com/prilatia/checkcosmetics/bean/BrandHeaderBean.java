/*
 * An entry at the head of the indexed brand list that carries the hot brands and its own tags. Its
 * index tag is set in the constructor, and isNeedToPinyin returns false. Either of these makes
 * IndexBar.setSourceData skip it when assigning pinyin and tags. getTarget returns null because no
 * text is ever derived from it.
 */
package com.prilatia.checkcosmetics.bean;

import java.util.List;

import app.index.model.PinyinIndexItem;

/**
 * The hot-brand header of the brand list: it carries its own index tag and needs no pinyin.
 */
public class BrandHeaderBean extends PinyinIndexItem {
    private final List<BrandInfoBean> brandList;
    private final String suspensionTag;

    public BrandHeaderBean(List<BrandInfoBean> brandList, String suspensionTag, String indexBarTag) {
        this.brandList = brandList;
        this.suspensionTag = suspensionTag;
        // With a tag already present, the sorter never retags this entry.
        setBaseIndexTag(indexBarTag);
    }

    public List<BrandInfoBean> getBrandList() {
        return brandList;
    }

    @Override
    public String getTarget() {
        return null;
    }

    @Override
    public boolean isNeedToPinyin() {
        return false;
    }

    @Override
    public String getSuspensionTag() {
        return suspensionTag;
    }
}
