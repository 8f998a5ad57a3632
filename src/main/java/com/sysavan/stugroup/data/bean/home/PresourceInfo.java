/*
 * Describes one resource: ids, book and piece links, lists of audio, image and video entries, and
 * a collection status that starts at 0, meaning not collected.
 */
package com.sysavan.stugroup.data.bean.home;

import com.sysavan.stugroup.data.bean.group.ImagesDetailsBean;

import java.util.ArrayList;

/**
 * 单曲
 */

public class PresourceInfo {

    public int id;
    public String name;

    public int sdkId; // 课本的版本ID

    public ArrayList<String> audios;
    public ArrayList<String> images;
    public ArrayList<VideosInfo> videos;
    public ArrayList<ImagesDetailsBean> imageList;

    public String type;
    public String title;
    public String recordType; // 录音的模式

    public int pieceId; // 分谱id
    
    public int bookId;
    public int collectionStatus = 0;//收藏状态（1收藏 0未收藏）
}
