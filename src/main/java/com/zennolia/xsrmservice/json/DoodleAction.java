package com.zennolia.xsrmservice.json;

import java.util.List;
import java.util.Set;

/**
 * Collections stay null until set.
 */
public class DoodleAction {
    public int t;//笔迹动作类型
    public float pw;//笔宽
    public List<DoodlePoint> pl;//笔迹点列表
    public int pc;//笔迹点个数
    public int p;//页码
    public Set<Integer> sy;//与笔迹关联系统编号集合
    public String ud;//用户自定义数据
}
