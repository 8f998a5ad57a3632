/*
 * Course or exercise entry that carries display names, pay and trial fields, a nested
 * PresourceInfo, and selection and collection flags. title starts empty rather than null.
 * needPurchase combines attempt and payStatus to decide whether the item must be bought.
 */
package com.sysavan.stugroup.data.bean.home;

public class SmartHomeInfo {
    public int id;
    public String name;
    public String title = ""; // 练习本上的名字
    public String tags;

    public String status;
    public String bookName; //书名，课程名
    public String topLevelBookName; //顶级书名
    public String cover;
    public int payStatus; // 1-买了
    public int amount; // 价格
    public String topLevelName; //课程名字
    public String parentCount; // 几课
    public String resourceCount; // 几道题
    public int attempt;
    public PresourceInfo presource;
    public boolean isSelect = false;
    public int parentId;//上级id
    public String parentName;//上级
    public int collectionStatus;//收藏状态（1收藏 0未收藏）
    public int resourceStatus;//1单曲 2试卷

    /**
     * attempt 1 never needs a purchase; otherwise only payStatus 1 avoids one. For example,
     * attempt 0 with payStatus 0 returns true.
     */
    public boolean needPurchase() {
        if (attempt == 1)
            return false;
        return payStatus == 1 ? false : true;
    }
}
