package com.zennolia.xsrmservice.json;

import java.util.List;
import java.util.Set;

/**
 * A piece's saved doodle file (Gson). Collections stay null until set.
 */
public class DoodleData {
    public int bi;//书号
    public int pi;//曲目号
    public float sw;//保存时的乐谱宽度
    public List<DoodleAction> da;//笔迹动作列表
    public Set<Integer> ss;//撤销掉的笔迹
}
