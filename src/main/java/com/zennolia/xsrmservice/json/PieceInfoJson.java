/*
 * Holds a piece's data as public fields with defaults and has no code beyond the initializers.
 * Beside the long-named fields sits a second set of short ones, several with matching defaults: t
 * and tempo are both 96.0, and bn and beat_numerator are both 4. Nothing here links the members of
 * any pair, so each must be set separately.
 */
package com.zennolia.xsrmservice.json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PieceInfoJson {
    public int v=0;
    public int jv=1;
    public int book_id=0;
    public int piece_id=0;
    public List<ChordSetJson> right_hand_notes;
    public List<ChordSetJson> left_hand_notes;
    public Map<String,List<ChordSetJson>> tracks;
    public int pages=1;
    public int has_repeat=0;
    public List<Integer> r1;
    public List<Integer> r2;
    public double tempo=96.0;
    public double min_interval=0.0f;
    public int max_note_num=0;
    public int min_note_num=0;
    public int beat_numerator=4;
    public int beat_denominator=4;
    public int support_listen=1;
    public String no_repeat_mode="";
    public List<SystemPageMapJson> systems;
    public int hand_mode=0;
    public List<Integer> jp;
    public List<Integer> mk;
    public List<SysAdd> sys_ad;
    public String play_mode="";
    public int bbonus=0;
    public List<Integer> liberalized;
    public String instrument="piano";
    public int has_chord=0;
    public String kc_root="C4";
    public String kc_type="major";
    public List<USN> usn;
    public double start_time=-1.0;
    public SPG spg;
    public List<PhraseRange> ph;
    public int grsf;
    public int sys_h=0;
    /**
     * bz starts as an empty list and bt is explicitly null. Every other list or map is null until
     * set, so readers must check them before iterating.
     */
    public List<BZ> bz=new ArrayList<>();
    public List<Float> bt=null;

    public Map<String,List<ChordSet1Json>> tr;
    public int vn=15;
    public int bd=0;
    public int pd=0;
    public int p=1;
    public double t=96.0f;//速度
    public double mi=0.0f;
    public int mxn=0;
    public int mnn=0;
    public int bn=4;//分子
    public int bdn=4;//分母
    public int sl=1;
    public int hr=0;
    public String nrm="";
    public List<SystemPageMapJson> sy;
    public List<Integer> trmp;
    public int fur;
    public int hm=0;
    public int stfs=1;
    public int cstf=0;
    public int rstr=0;
}
