/*
 * An area row mapped from a local database table; each area points to its parent by code, so the
 * rows form a tree of provinces and cities.
 */
package com.velsatia.musicloveteacher.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * 省市区域，来自 area.db 的 Area 表
 */
public class Area {

    /**
     * The primary key for the database mapping; a child area's parentCode matches its parent's
     * areaCode.
     */
    @Id
    private long areaCode;

    private long parentCode;

    private String name;

    private String postCode;

    private int displayOrder;

    // 1：省，2：市
    private int depth;

    private int childCount;

    public long getAreaCode() {
        return areaCode;
    }

    public long getParentCode() {
        return parentCode;
    }

    public String getName() {
        return name;
    }

    public String getPostCode() {
        return postCode;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public int getDepth() {
        return depth;
    }

    public int getChildCount() {
        return childCount;
    }

}
