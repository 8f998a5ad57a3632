/*
 * Maps this module's layout resources to their binding classes for the data binding library.
 * getDataBinder turns an R.layout id into a private index from 1 to 58 through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then picks one of two switch methods by that index, checks the
 * root view's tag against the one expected string and constructs the matching binding. getLayoutId
 * runs the reverse path, from a tag string to an R.layout id, through InnerLayoutIdLookup, and
 * convertBrIdToString maps variable ids to names through InnerBrLookup. Every table is static,
 * filled once in a static initializer and only read afterwards, so the tables, constants and
 * switch cases must be edited together.
 */
package com.sysavan.stugroup;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.databinding.ActChargeCenterBindingImpl;
import com.sysavan.stugroup.databinding.ActGroupClassBindingImpl;
import com.sysavan.stugroup.databinding.ActGroupClassQzBindingImpl;
import com.sysavan.stugroup.databinding.ActGuidePagerBindingImpl;
import com.sysavan.stugroup.databinding.ActImgListOldBindingImpl;
import com.sysavan.stugroup.databinding.ActIntroduceListBindingImpl;
import com.sysavan.stugroup.databinding.ActIntroduceVideoBindingImpl;
import com.sysavan.stugroup.databinding.ActMyPurchaseBindingImpl;
import com.sysavan.stugroup.databinding.ActSSetInputBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartCheckPwdBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartDetailBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartImageBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartLoginBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartLoginCodeBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartMainBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartOldDetailBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartOneLevelBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartPersonBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartPicPortriatBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartRegisterBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartSearchBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartSearchResultBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartSettingBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartThreeLevelBindingImpl;
import com.sysavan.stugroup.databinding.ActSmartTwoLevelBindingImpl;
import com.sysavan.stugroup.databinding.ActVipPriceBindingImpl;
import com.sysavan.stugroup.databinding.ActWebProtocolBindingImpl;
import com.sysavan.stugroup.databinding.ActWorkCollectDetailBindingImpl;
import com.sysavan.stugroup.databinding.ActivityMainBindingImpl;
import com.sysavan.stugroup.databinding.BackgroundLayoutBindingImpl;
import com.sysavan.stugroup.databinding.BookOneLayoutBindingImpl;
import com.sysavan.stugroup.databinding.BookResourceLayoutBindingImpl;
import com.sysavan.stugroup.databinding.BookResourcesBackgroundLayoutBindingImpl;
import com.sysavan.stugroup.databinding.BookTwoLayoutBindingImpl;
import com.sysavan.stugroup.databinding.ErrorLayoutBindingImpl;
import com.sysavan.stugroup.databinding.ExamSelectLayoutBindingImpl;
import com.sysavan.stugroup.databinding.ExaminationPaperLayoutBindingImpl;
import com.sysavan.stugroup.databinding.FfGlodLayoutBindingImpl;
import com.sysavan.stugroup.databinding.FragmentMyBookBindingImpl;
import com.sysavan.stugroup.databinding.FragmentMySongBindingImpl;
import com.sysavan.stugroup.databinding.GdxPlayLayoutBindingImpl;
import com.sysavan.stugroup.databinding.GlodSearchKeyLayoutBindingImpl;
import com.sysavan.stugroup.databinding.GoldRankLayoutBindingImpl;
import com.sysavan.stugroup.databinding.HomeLayoutBindingImpl;
import com.sysavan.stugroup.databinding.LoginLayoutBindingImpl;
import com.sysavan.stugroup.databinding.MpfPalyerLayoutBindingImpl;
import com.sysavan.stugroup.databinding.PicFullScreenLayoutBindingImpl;
import com.sysavan.stugroup.databinding.PicLookLayoutBindingImpl;
import com.sysavan.stugroup.databinding.PicLookPortaitLayoutBindingImpl;
import com.sysavan.stugroup.databinding.RankLayoutBindingImpl;
import com.sysavan.stugroup.databinding.SchoolStudentLayoutBindingImpl;
import com.sysavan.stugroup.databinding.SettingBackgroundLayoutBindingImpl;
import com.sysavan.stugroup.databinding.SettingLayoutBindingImpl;
import com.sysavan.stugroup.databinding.StudentDoHomeLayoutBindingImpl;
import com.sysavan.stugroup.databinding.TeacherStudentLayoutBindingImpl;
import com.sysavan.stugroup.databinding.ToSdkLayoutBindingImpl;
import com.sysavan.stugroup.databinding.VideoPlayerLayoutBindingImpl;
import com.sysavan.stugroup.databinding.WelcomeLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private layout indexes, numbered one after another from 1 to 58, one per bound layout. They
   * start at 1, not 0, because SparseIntArray.get returns 0 for a missing key, so 0 has to mean
   * "not a layout of this mapper". Each value also picks its switch method through (index - 1) /
   * 50, so the number decides which of the two internalGetViewDataBinding methods must hold its
   * case.
   */
  private static final int LAYOUT_ACTCHARGECENTER = 1;

  private static final int LAYOUT_ACTGROUPCLASS = 2;

  private static final int LAYOUT_ACTGROUPCLASSQZ = 3;

  private static final int LAYOUT_ACTGUIDEPAGER = 4;

  private static final int LAYOUT_ACTIMGLISTOLD = 5;

  private static final int LAYOUT_ACTINTRODUCELIST = 6;

  private static final int LAYOUT_ACTINTRODUCEVIDEO = 7;

  private static final int LAYOUT_ACTMYPURCHASE = 8;

  private static final int LAYOUT_ACTSSETINPUT = 9;

  private static final int LAYOUT_ACTSMARTCHECKPWD = 10;

  private static final int LAYOUT_ACTSMARTDETAIL = 11;

  private static final int LAYOUT_ACTSMARTIMAGE = 12;

  private static final int LAYOUT_ACTSMARTLOGIN = 13;

  private static final int LAYOUT_ACTSMARTLOGINCODE = 14;

  private static final int LAYOUT_ACTSMARTMAIN = 15;

  private static final int LAYOUT_ACTSMARTOLDDETAIL = 16;

  private static final int LAYOUT_ACTSMARTONELEVEL = 17;

  private static final int LAYOUT_ACTSMARTPERSON = 18;

  private static final int LAYOUT_ACTSMARTPICPORTRIAT = 19;

  private static final int LAYOUT_ACTSMARTREGISTER = 20;

  private static final int LAYOUT_ACTSMARTSEARCH = 21;

  private static final int LAYOUT_ACTSMARTSEARCHRESULT = 22;

  private static final int LAYOUT_ACTSMARTSETTING = 23;

  private static final int LAYOUT_ACTSMARTTHREELEVEL = 24;

  private static final int LAYOUT_ACTSMARTTWOLEVEL = 25;

  private static final int LAYOUT_ACTVIPPRICE = 26;

  private static final int LAYOUT_ACTWEBPROTOCOL = 27;

  private static final int LAYOUT_ACTWORKCOLLECTDETAIL = 28;

  private static final int LAYOUT_ACTIVITYMAIN = 29;

  private static final int LAYOUT_BACKGROUNDLAYOUT = 30;

  private static final int LAYOUT_BOOKONELAYOUT = 31;

  private static final int LAYOUT_BOOKRESOURCELAYOUT = 32;

  private static final int LAYOUT_BOOKRESOURCESBACKGROUNDLAYOUT = 33;

  private static final int LAYOUT_BOOKTWOLAYOUT = 34;

  private static final int LAYOUT_ERRORLAYOUT = 35;

  private static final int LAYOUT_EXAMSELECTLAYOUT = 36;

  private static final int LAYOUT_EXAMINATIONPAPERLAYOUT = 37;

  /**
   * Index 38 sits in the first block: (38 - 1) / 50 = 0, so its case lives in
   * internalGetViewDataBinding0.
   */
  private static final int LAYOUT_FFGLODLAYOUT = 38;

  private static final int LAYOUT_FRAGMENTMYBOOK = 39;

  private static final int LAYOUT_FRAGMENTMYSONG = 40;

  private static final int LAYOUT_GDXPLAYLAYOUT = 41;

  private static final int LAYOUT_GLODSEARCHKEYLAYOUT = 42;

  private static final int LAYOUT_GOLDRANKLAYOUT = 43;

  private static final int LAYOUT_HOMELAYOUT = 44;

  private static final int LAYOUT_LOGINLAYOUT = 45;

  private static final int LAYOUT_MPFPALYERLAYOUT = 46;

  private static final int LAYOUT_PICFULLSCREENLAYOUT = 47;

  private static final int LAYOUT_PICLOOKLAYOUT = 48;

  private static final int LAYOUT_PICLOOKPORTAITLAYOUT = 49;

  /**
   * Index 50 is the last one the first method takes: (50 - 1) / 50 = 49 / 50 = 0. The next index,
   * 51, gives 50 / 50 = 1 and moves to the second method.
   */
  private static final int LAYOUT_RANKLAYOUT = 50;

  private static final int LAYOUT_SCHOOLSTUDENTLAYOUT = 51;

  private static final int LAYOUT_SETTINGBACKGROUNDLAYOUT = 52;

  private static final int LAYOUT_SETTINGLAYOUT = 53;

  private static final int LAYOUT_STUDENTDOHOMELAYOUT = 54;

  private static final int LAYOUT_TEACHERSTUDENTLAYOUT = 55;

  private static final int LAYOUT_TOSDKLAYOUT = 56;

  private static final int LAYOUT_VIDEOPLAYERLAYOUT = 57;

  /**
   * Highest index, 58, which gives (58 - 1) / 50 = 1. A new index from 101 up would give method
   * index 2, which has no switch arm, so getDataBinder would return null for it until a third
   * method and case existed.
   */
  private static final int LAYOUT_WELCOMELAYOUT = 58;

  /**
   * Maps an R.layout resource id to the private index above. The constructor argument 58 only sets
   * initial capacity, so the table still grows if more entries are put. Each missing key reads
   * back as 0, which getDataBinder and the array overload treat as "unknown layout".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(58);

  static {
    // Each put pairs an R.layout id with its index. A layout left out here is never bound by this
    // mapper even when its case and tag entry exist, because getDataBinder stops at the index
    // check first.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_charge_center, LAYOUT_ACTCHARGECENTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_group_class, LAYOUT_ACTGROUPCLASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_group_class_qz, LAYOUT_ACTGROUPCLASSQZ);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_guide_pager, LAYOUT_ACTGUIDEPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_img_list_old, LAYOUT_ACTIMGLISTOLD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_introduce_list, LAYOUT_ACTINTRODUCELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_introduce_video, LAYOUT_ACTINTRODUCEVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_my_purchase, LAYOUT_ACTMYPURCHASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_s_set_input, LAYOUT_ACTSSETINPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_check_pwd, LAYOUT_ACTSMARTCHECKPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_detail, LAYOUT_ACTSMARTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_image, LAYOUT_ACTSMARTIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_login, LAYOUT_ACTSMARTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_login_code, LAYOUT_ACTSMARTLOGINCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_main, LAYOUT_ACTSMARTMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_old_detail, LAYOUT_ACTSMARTOLDDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_one_level, LAYOUT_ACTSMARTONELEVEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_person, LAYOUT_ACTSMARTPERSON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_pic_portriat, LAYOUT_ACTSMARTPICPORTRIAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_register, LAYOUT_ACTSMARTREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_search, LAYOUT_ACTSMARTSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_search_result, LAYOUT_ACTSMARTSEARCHRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_setting, LAYOUT_ACTSMARTSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_three_level, LAYOUT_ACTSMARTTHREELEVEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_smart_two_level, LAYOUT_ACTSMARTTWOLEVEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_vip_price, LAYOUT_ACTVIPPRICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_web_protocol, LAYOUT_ACTWEBPROTOCOL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_work_collect_detail, LAYOUT_ACTWORKCOLLECTDETAIL);
    // activity_main gets index 29 and so falls in the first block: (29 - 1) / 50 = 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.background_layout, LAYOUT_BACKGROUNDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.book_one_layout, LAYOUT_BOOKONELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.book_resource_layout, LAYOUT_BOOKRESOURCELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.book_resources_background_layout, LAYOUT_BOOKRESOURCESBACKGROUNDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.book_two_layout, LAYOUT_BOOKTWOLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.error_layout, LAYOUT_ERRORLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.exam_select_layout, LAYOUT_EXAMSELECTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.examination_paper_layout, LAYOUT_EXAMINATIONPAPERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ff_glod_layout, LAYOUT_FFGLODLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_book, LAYOUT_FRAGMENTMYBOOK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_song, LAYOUT_FRAGMENTMYSONG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gdx_play_layout, LAYOUT_GDXPLAYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.glod_search_key_layout, LAYOUT_GLODSEARCHKEYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.gold_rank_layout, LAYOUT_GOLDRANKLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_layout, LAYOUT_HOMELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_layout, LAYOUT_LOGINLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mpf_palyer_layout, LAYOUT_MPFPALYERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pic_full_screen_layout, LAYOUT_PICFULLSCREENLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pic_look_layout, LAYOUT_PICLOOKLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pic_look_portait_layout, LAYOUT_PICLOOKPORTAITLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rank_layout, LAYOUT_RANKLAYOUT);
    // First entry of the second block: index 51 gives (51 - 1) / 50 = 1, so its case is in
    // internalGetViewDataBinding1, not in method 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.school_student_layout, LAYOUT_SCHOOLSTUDENTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_background_layout, LAYOUT_SETTINGBACKGROUNDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_layout, LAYOUT_SETTINGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.student_do_home_layout, LAYOUT_STUDENTDOHOMELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.teacher_student_layout, LAYOUT_TEACHERSTUDENTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.to_sdk_layout, LAYOUT_TOSDKLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_player_layout, LAYOUT_VIDEOPLAYERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.welcome_layout, LAYOUT_WELCOMELAYOUT);
  }

  /**
   * Builds the binding for a single root view. It first looks up the private index, requires a
   * non-null tag on the view, then sends the work to the switch method for that index block.
   * Returns null when the layout id is not in the table. Throws when the tag is missing or does
   * not match. The view must be non-null, because getTag is called on it as soon as the layout is
   * known.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id that was never put in the table comes back as 0 here, not as an exception.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only indexes 1 and up are real layouts, so this check is what turns "unknown id" into the
    // null result at the end.
    if(localizedLayoutId > 0) {
      // The tag is read once here and passed down, so both switch methods compare against the same
      // object.
      final Object tag = view.getTag();
      // A known layout whose root view carries no tag cannot be matched against its expected
      // string, so the mapper fails loudly instead of returning null. An unknown layout never
      // reaches this check.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // find which method will have it. -1 is necessary because first id starts with 1;
      int methodIndex = (localizedLayoutId - 1) / 50;
      // Worked example: index 1 gives (1 - 1) / 50 = 0 and index 50 gives 49 / 50 = 0, both to
      // method 0. Index 51 gives 1 and index 58 gives 57 / 50 = 1, both to method 1. Integer
      // division drops the remainder, which keeps each block at 50 indexes.
      switch(methodIndex) {
        // Method 0 holds the cases for indexes 1 through 50.
        case 0: {
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        // Method 1 holds the cases for indexes 51 through 58.
        case 1: {
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Reached for an unknown layout id, or for a method index with no arm, which ids 1 to 58 never
    // produce.
    return null;
  }

  /**
   * Overload for layouts whose binding spans several root views. A null or empty array returns
   * null at once. A known layout id then needs a tag on the first view, or the call throws. Every
   * path that does not throw returns null, so this mapper never supplies a binding for several
   * roots.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // Check if there are any incoming views
    if (views == null || views.length == 0) {
      // The empty-array guard runs before views[0] is read, so a zero-length array cannot fail
      // with an index error here.
      return null;
    }
    // Same rule as the single-view path: 0 from the table, or any value not above 0, means the
    // layout is not one of this mapper's.
    if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0) {
      return null;
    }
    // Only the first view's tag is checked. A null first element would fail here with a
    // NullPointerException, not with the tag message.
    if ( views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    // Reached with a non-empty array, a known layout and a tagged first view, and it still yields
    // null.
    return null;
  }

  /**
   * Reverse lookup from a root view tag string to its R.layout id. Both a null tag and a tag that
   * is not in the table give 0, so 0 is the single "not found" value.
   */
  @Override
  public int getLayoutId(String tag) {
    // The null check runs first, so the lookup table is neither loaded nor queried for a null tag.
    if (tag == null) {
      return 0;
    }
    // Touching InnerLayoutIdLookup.sKeys here is what triggers that nested class's static
    // initializer, so its table is built on the first non-null call and not when this mapper class
    // loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null test, so a tag the table lacks cannot throw a
    // NullPointerException and returns 0 instead.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a variable id into its name through InnerBrLookup. Ids 0 to 3 are the only keys, and any
   * other id comes back as null, since SparseArray.get returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // The first call here loads InnerBrLookup and runs its static block, the same holder pattern
    // as in getLayoutId.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the mappers this one declares as dependencies, each call building a fresh list with
   * three new mapper instances and no caching between calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three adds below, so the list does not grow while it is
    // filled.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    // Mapper from the androidx data binding base adapters package, listed first.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // The other two entries come from packages named by their fully qualified class names, so no
    // import is needed for them and they do not clash with this class's own simple name.
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new me.hgj.jetpackmvvm.DataBinderMapperImpl());
    // The caller gets a plain mutable ArrayList, so changes it makes to the list do not reach any
    // later call, which builds a new one.
    return result;
  }

  /**
   * Handles indexes 1 through 50. Each case compares the tag against one fixed string and either
   * returns a new binding for that view or throws IllegalArgumentException naming the layout and
   * the tag it received. Any index without a case falls through to null.
   */
  @SuppressWarnings("unchecked")
  private ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component,
      View view, int localizedLayoutId, Object tag) {
    // The case labels are the same constants used in INTERNAL_LAYOUT_ID_LOOKUP, so a changed
    // constant moves its table entry and its case together.
    switch(localizedLayoutId) {
      // Index 1, the first value the dispatch sends here: (1 - 1) / 50 = 0.
      case  LAYOUT_ACTCHARGECENTER: {
        // equals is called on the string literal, so a tag of any other type, such as an Integer,
        // simply fails the match and leads to the throw below.
        if ("layout/act_charge_center_0".equals(tag)) {
          return new ActChargeCenterBindingImpl(component, view);
        }
        // A known layout with a wrong tag is an error, not a null result. The message puts the
        // received tag into the text, which shows a mismatched layout at once.
        throw new IllegalArgumentException("The tag for act_charge_center is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTGROUPCLASS: {
        if ("layout/act_group_class_0".equals(tag)) {
          return new ActGroupClassBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_group_class is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTGROUPCLASSQZ: {
        if ("layout/act_group_class_qz_0".equals(tag)) {
          return new ActGroupClassQzBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_group_class_qz is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTGUIDEPAGER: {
        if ("layout/act_guide_pager_0".equals(tag)) {
          return new ActGuidePagerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_guide_pager is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTIMGLISTOLD: {
        if ("layout/act_img_list_old_0".equals(tag)) {
          return new ActImgListOldBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_img_list_old is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTINTRODUCELIST: {
        if ("layout/act_introduce_list_0".equals(tag)) {
          return new ActIntroduceListBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_introduce_list is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTINTRODUCEVIDEO: {
        if ("layout/act_introduce_video_0".equals(tag)) {
          return new ActIntroduceVideoBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_introduce_video is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTMYPURCHASE: {
        if ("layout/act_my_purchase_0".equals(tag)) {
          return new ActMyPurchaseBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_my_purchase is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSSETINPUT: {
        if ("layout/act_s_set_input_0".equals(tag)) {
          return new ActSSetInputBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_s_set_input is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTCHECKPWD: {
        if ("layout/act_smart_check_pwd_0".equals(tag)) {
          return new ActSmartCheckPwdBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_check_pwd is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTDETAIL: {
        if ("layout/act_smart_detail_0".equals(tag)) {
          return new ActSmartDetailBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_detail is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTIMAGE: {
        if ("layout/act_smart_image_0".equals(tag)) {
          return new ActSmartImageBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_image is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTLOGIN: {
        if ("layout/act_smart_login_0".equals(tag)) {
          return new ActSmartLoginBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_login is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTLOGINCODE: {
        if ("layout/act_smart_login_code_0".equals(tag)) {
          return new ActSmartLoginCodeBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_login_code is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTMAIN: {
        if ("layout/act_smart_main_0".equals(tag)) {
          return new ActSmartMainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_main is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTOLDDETAIL: {
        if ("layout/act_smart_old_detail_0".equals(tag)) {
          return new ActSmartOldDetailBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_old_detail is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTONELEVEL: {
        if ("layout/act_smart_one_level_0".equals(tag)) {
          return new ActSmartOneLevelBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_one_level is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTPERSON: {
        if ("layout/act_smart_person_0".equals(tag)) {
          return new ActSmartPersonBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_person is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTPICPORTRIAT: {
        if ("layout/act_smart_pic_portriat_0".equals(tag)) {
          return new ActSmartPicPortriatBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_pic_portriat is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTREGISTER: {
        if ("layout/act_smart_register_0".equals(tag)) {
          return new ActSmartRegisterBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_register is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTSEARCH: {
        if ("layout/act_smart_search_0".equals(tag)) {
          return new ActSmartSearchBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_search is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTSEARCHRESULT: {
        if ("layout/act_smart_search_result_0".equals(tag)) {
          return new ActSmartSearchResultBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_search_result is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTSETTING: {
        if ("layout/act_smart_setting_0".equals(tag)) {
          return new ActSmartSettingBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_setting is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTTHREELEVEL: {
        if ("layout/act_smart_three_level_0".equals(tag)) {
          return new ActSmartThreeLevelBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_three_level is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTSMARTTWOLEVEL: {
        if ("layout/act_smart_two_level_0".equals(tag)) {
          return new ActSmartTwoLevelBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_smart_two_level is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTVIPPRICE: {
        if ("layout/act_vip_price_0".equals(tag)) {
          return new ActVipPriceBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_vip_price is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTWEBPROTOCOL: {
        if ("layout/act_web_protocol_0".equals(tag)) {
          return new ActWebProtocolBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_web_protocol is invalid. Received: " + tag);
      }
      case  LAYOUT_ACTWORKCOLLECTDETAIL: {
        if ("layout/act_work_collect_detail_0".equals(tag)) {
          return new ActWorkCollectDetailBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for act_work_collect_detail is invalid. Received: " + tag);
      }
      // activity_main, index 29. Its expected tag must be the same string that InnerLayoutIdLookup
      // maps back to R.layout.activity_main, or getLayoutId and this check would disagree.
      case  LAYOUT_ACTIVITYMAIN: {
        if ("layout/activity_main_0".equals(tag)) {
          return new ActivityMainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
      }
      case  LAYOUT_BACKGROUNDLAYOUT: {
        if ("layout/background_layout_0".equals(tag)) {
          return new BackgroundLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for background_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_BOOKONELAYOUT: {
        if ("layout/book_one_layout_0".equals(tag)) {
          return new BookOneLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for book_one_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_BOOKRESOURCELAYOUT: {
        if ("layout/book_resource_layout_0".equals(tag)) {
          return new BookResourceLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for book_resource_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_BOOKRESOURCESBACKGROUNDLAYOUT: {
        if ("layout/book_resources_background_layout_0".equals(tag)) {
          return new BookResourcesBackgroundLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for book_resources_background_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_BOOKTWOLAYOUT: {
        if ("layout/book_two_layout_0".equals(tag)) {
          return new BookTwoLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for book_two_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_ERRORLAYOUT: {
        if ("layout/error_layout_0".equals(tag)) {
          return new ErrorLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for error_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_EXAMSELECTLAYOUT: {
        if ("layout/exam_select_layout_0".equals(tag)) {
          return new ExamSelectLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for exam_select_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_EXAMINATIONPAPERLAYOUT: {
        if ("layout/examination_paper_layout_0".equals(tag)) {
          return new ExaminationPaperLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for examination_paper_layout is invalid. Received: " + tag);
      }
      // Index 38, with the same rule as every case here: the layout name in the tag string and in
      // the binding class must both belong to this one layout.
      case  LAYOUT_FFGLODLAYOUT: {
        if ("layout/ff_glod_layout_0".equals(tag)) {
          return new FfGlodLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for ff_glod_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMYBOOK: {
        if ("layout/fragment_my_book_0".equals(tag)) {
          return new FragmentMyBookBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_my_book is invalid. Received: " + tag);
      }
      case  LAYOUT_FRAGMENTMYSONG: {
        if ("layout/fragment_my_song_0".equals(tag)) {
          return new FragmentMySongBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_my_song is invalid. Received: " + tag);
      }
      case  LAYOUT_GDXPLAYLAYOUT: {
        if ("layout/gdx_play_layout_0".equals(tag)) {
          return new GdxPlayLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for gdx_play_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_GLODSEARCHKEYLAYOUT: {
        if ("layout/glod_search_key_layout_0".equals(tag)) {
          return new GlodSearchKeyLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for glod_search_key_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_GOLDRANKLAYOUT: {
        if ("layout/gold_rank_layout_0".equals(tag)) {
          return new GoldRankLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for gold_rank_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_HOMELAYOUT: {
        if ("layout/home_layout_0".equals(tag)) {
          return new HomeLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for home_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_LOGINLAYOUT: {
        if ("layout/login_layout_0".equals(tag)) {
          return new LoginLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for login_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_MPFPALYERLAYOUT: {
        if ("layout/mpf_palyer_layout_0".equals(tag)) {
          return new MpfPalyerLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for mpf_palyer_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_PICFULLSCREENLAYOUT: {
        if ("layout/pic_full_screen_layout_0".equals(tag)) {
          return new PicFullScreenLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for pic_full_screen_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_PICLOOKLAYOUT: {
        if ("layout/pic_look_layout_0".equals(tag)) {
          return new PicLookLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for pic_look_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_PICLOOKPORTAITLAYOUT: {
        if ("layout/pic_look_portait_layout_0".equals(tag)) {
          return new PicLookPortaitLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for pic_look_portait_layout is invalid. Received: " + tag);
      }
      // Index 50, the last case this method can receive, since 51 already gives method index 1.
      case  LAYOUT_RANKLAYOUT: {
        if ("layout/rank_layout_0".equals(tag)) {
          return new RankLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for rank_layout is invalid. Received: " + tag);
      }
    }
    // Reached only for an index with no case here. The dispatch in getDataBinder does not send ids
    // outside 1 to 50 to this method.
    return null;
  }

  /**
   * Handles indexes 51 through 58, the ones where (index - 1) / 50 equals 1. It works the same way
   * as method 0: an exact tag match returns a new binding, a mismatch throws, and an index with no
   * case returns null.
   */
  @SuppressWarnings("unchecked")
  private ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component,
      View view, int localizedLayoutId, Object tag) {
    // Only eight cases are here, so any new index from 59 to 100 needs its case added to this
    // switch to be bound.
    switch(localizedLayoutId) {
      // Index 51, the first value that the dispatch sends to this method.
      case  LAYOUT_SCHOOLSTUDENTLAYOUT: {
        if ("layout/school_student_layout_0".equals(tag)) {
          return new SchoolStudentLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for school_student_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_SETTINGBACKGROUNDLAYOUT: {
        if ("layout/setting_background_layout_0".equals(tag)) {
          return new SettingBackgroundLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for setting_background_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_SETTINGLAYOUT: {
        if ("layout/setting_layout_0".equals(tag)) {
          return new SettingLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for setting_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_STUDENTDOHOMELAYOUT: {
        if ("layout/student_do_home_layout_0".equals(tag)) {
          return new StudentDoHomeLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for student_do_home_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_TEACHERSTUDENTLAYOUT: {
        if ("layout/teacher_student_layout_0".equals(tag)) {
          return new TeacherStudentLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for teacher_student_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_TOSDKLAYOUT: {
        if ("layout/to_sdk_layout_0".equals(tag)) {
          return new ToSdkLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for to_sdk_layout is invalid. Received: " + tag);
      }
      case  LAYOUT_VIDEOPLAYERLAYOUT: {
        if ("layout/video_player_layout_0".equals(tag)) {
          return new VideoPlayerLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for video_player_layout is invalid. Received: " + tag);
      }
      // Index 58, the highest index in the table. Its tag string must match entry 753 in
      // InnerLayoutIdLookup.
      case  LAYOUT_WELCOMELAYOUT: {
        if ("layout/welcome_layout_0".equals(tag)) {
          return new WelcomeLayoutBindingImpl(component, view);
        }
        // Like every case, a tagged view with a different string throws instead of falling through
        // to null.
        throw new IllegalArgumentException("The tag for welcome_layout is invalid. Received: " + tag);
      }
    }
    // Fallback for an index with no case in this method, which ids 51 to 58 do not hit.
    return null;
  }

  /**
   * Holder for the variable-id-to-name table. As a static nested class it is initialized only when
   * sKeys is first read, which happens in convertBrIdToString.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 4 matches the four entries, with keys 0 to 3 put in rising order.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Id 0 is a real key here, so convertBrIdToString(0) returns this name and not null.
      sKeys.put(0, "_all");
      sKeys.put(1, "click");
      // Ids 2 and 3 hold names that differ only in letter case. Lookup goes by the int key, so the
      // two stay separate entries and neither overwrites the other.
      sKeys.put(2, "viewModel");
      sKeys.put(3, "viewmodel");
    }
  }

  /**
   * Holder for the tag-to-layout table that getLayoutId reads. Its static block runs on the first
   * read of sKeys, not when the outer class loads.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are whole tag strings and values are R.layout ids, the reverse direction of
     * INTERNAL_LAYOUT_ID_LOOKUP. The 58 is only an initial capacity, so a HashMap this size may
     * still resize while the 58 entries go in.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(58);

    static {
      // Each key must equal, character for character, the string the matching switch case tests in
      // internalGetViewDataBinding0 or 1. Otherwise getLayoutId would report a layout whose view
      // the binder then rejects.
      sKeys.put("layout/act_charge_center_0", R.layout.act_charge_center);
      sKeys.put("layout/act_group_class_0", R.layout.act_group_class);
      sKeys.put("layout/act_group_class_qz_0", R.layout.act_group_class_qz);
      sKeys.put("layout/act_guide_pager_0", R.layout.act_guide_pager);
      sKeys.put("layout/act_img_list_old_0", R.layout.act_img_list_old);
      sKeys.put("layout/act_introduce_list_0", R.layout.act_introduce_list);
      sKeys.put("layout/act_introduce_video_0", R.layout.act_introduce_video);
      sKeys.put("layout/act_my_purchase_0", R.layout.act_my_purchase);
      sKeys.put("layout/act_s_set_input_0", R.layout.act_s_set_input);
      sKeys.put("layout/act_smart_check_pwd_0", R.layout.act_smart_check_pwd);
      sKeys.put("layout/act_smart_detail_0", R.layout.act_smart_detail);
      sKeys.put("layout/act_smart_image_0", R.layout.act_smart_image);
      sKeys.put("layout/act_smart_login_0", R.layout.act_smart_login);
      sKeys.put("layout/act_smart_login_code_0", R.layout.act_smart_login_code);
      sKeys.put("layout/act_smart_main_0", R.layout.act_smart_main);
      sKeys.put("layout/act_smart_old_detail_0", R.layout.act_smart_old_detail);
      sKeys.put("layout/act_smart_one_level_0", R.layout.act_smart_one_level);
      sKeys.put("layout/act_smart_person_0", R.layout.act_smart_person);
      sKeys.put("layout/act_smart_pic_portriat_0", R.layout.act_smart_pic_portriat);
      sKeys.put("layout/act_smart_register_0", R.layout.act_smart_register);
      sKeys.put("layout/act_smart_search_0", R.layout.act_smart_search);
      sKeys.put("layout/act_smart_search_result_0", R.layout.act_smart_search_result);
      sKeys.put("layout/act_smart_setting_0", R.layout.act_smart_setting);
      sKeys.put("layout/act_smart_three_level_0", R.layout.act_smart_three_level);
      sKeys.put("layout/act_smart_two_level_0", R.layout.act_smart_two_level);
      sKeys.put("layout/act_vip_price_0", R.layout.act_vip_price);
      sKeys.put("layout/act_web_protocol_0", R.layout.act_web_protocol);
      sKeys.put("layout/act_work_collect_detail_0", R.layout.act_work_collect_detail);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/background_layout_0", R.layout.background_layout);
      sKeys.put("layout/book_one_layout_0", R.layout.book_one_layout);
      sKeys.put("layout/book_resource_layout_0", R.layout.book_resource_layout);
      sKeys.put("layout/book_resources_background_layout_0", R.layout.book_resources_background_layout);
      sKeys.put("layout/book_two_layout_0", R.layout.book_two_layout);
      sKeys.put("layout/error_layout_0", R.layout.error_layout);
      sKeys.put("layout/exam_select_layout_0", R.layout.exam_select_layout);
      sKeys.put("layout/examination_paper_layout_0", R.layout.examination_paper_layout);
      sKeys.put("layout/ff_glod_layout_0", R.layout.ff_glod_layout);
      sKeys.put("layout/fragment_my_book_0", R.layout.fragment_my_book);
      sKeys.put("layout/fragment_my_song_0", R.layout.fragment_my_song);
      sKeys.put("layout/gdx_play_layout_0", R.layout.gdx_play_layout);
      sKeys.put("layout/glod_search_key_layout_0", R.layout.glod_search_key_layout);
      sKeys.put("layout/gold_rank_layout_0", R.layout.gold_rank_layout);
      sKeys.put("layout/home_layout_0", R.layout.home_layout);
      sKeys.put("layout/login_layout_0", R.layout.login_layout);
      sKeys.put("layout/mpf_palyer_layout_0", R.layout.mpf_palyer_layout);
      sKeys.put("layout/pic_full_screen_layout_0", R.layout.pic_full_screen_layout);
      sKeys.put("layout/pic_look_layout_0", R.layout.pic_look_layout);
      sKeys.put("layout/pic_look_portait_layout_0", R.layout.pic_look_portait_layout);
      // Last entry for the first switch block, index 50, rank_layout.
      sKeys.put("layout/rank_layout_0", R.layout.rank_layout);
      // From here on, the layouts belong to indexes 51 to 58, handled in
      // internalGetViewDataBinding1.
      sKeys.put("layout/school_student_layout_0", R.layout.school_student_layout);
      sKeys.put("layout/setting_background_layout_0", R.layout.setting_background_layout);
      sKeys.put("layout/setting_layout_0", R.layout.setting_layout);
      sKeys.put("layout/student_do_home_layout_0", R.layout.student_do_home_layout);
      sKeys.put("layout/teacher_student_layout_0", R.layout.teacher_student_layout);
      sKeys.put("layout/to_sdk_layout_0", R.layout.to_sdk_layout);
      sKeys.put("layout/video_player_layout_0", R.layout.video_player_layout);
      // A duplicate key put here would silently replace the earlier value in the HashMap, so each
      // tag string must appear only once.
      sKeys.put("layout/welcome_layout_0", R.layout.welcome_layout);
    }
  }
}
