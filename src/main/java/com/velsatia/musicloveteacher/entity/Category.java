/*
 * A course category that Gson fills from JSON and the database layer stores with categoryId as its
 * key; parentId links subcategories to their parent.
 */
package com.velsatia.musicloveteacher.entity;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 专业分类，保存在本地数据库的 Category 表中
 */
public class Category {

    /**
     * Both annotations sit on one field, so a category keeps the server's id as its local key.
     */
    @Id
    @SerializedName("CategoryId")
    private int categoryId;

    @SerializedName("CategoryName")
    private String categoryName;

    // 父分类id，0为顶级分类
    @SerializedName("ParentId")
    private int parentId;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

}
