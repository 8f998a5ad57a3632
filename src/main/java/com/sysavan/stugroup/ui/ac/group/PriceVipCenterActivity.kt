/*
 * Shows the signed-in user's membership status and up to four VIP price cards, and opens a payment
 * web page for whichever card is tapped. initView wires the cards and starts two requests through
 * ChargeCenterViewModel: one for user info and one for the goods list. createObserver handles the
 * replies: user info fills the header and the validity text, and the goods list fills the cards.
 * The click handlers read priceList, which the goods-list observer fills, so the cards do nothing
 * until that reply has arrived.
 */
package com.sysavan.stugroup.ui.ac.group

import android.content.Intent
import android.os.Bundle
import com.sysavan.aistupaino.ui.custom.VipPriceView
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.home.RedisPrice
import com.sysavan.stugroup.databinding.ActVipPriceBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.ac.web.WebActivity
import com.sysavan.stugroup.ui.ac.web.WebVerticalActivity
import com.sysavan.stugroup.util.TimeUtil
import com.sysavan.stugroup.util.date.DateTypeEnum
import com.sysavan.stugroup.util.date.DateUtils
import com.sysavan.stugroup.util.date.TimeAndDateUtils
import com.sysavan.stugroup.viewmodel.ChargeCenterViewModel
import com.kingja.loadsir.core.LoadService
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.isNotNull
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showError
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.ext.parseState
import net.lucode.hackware.magicindicator.buildins.UIUtil

class PriceVipCenterActivity : BaseActivity<ChargeCenterViewModel, ActVipPriceBinding>() {

    override fun layoutId()=R.layout.act_vip_price
    lateinit var loadsir : LoadService<Any>
    /**
     * Starts empty and is replaced by each non-empty goods list. The card at position i pays for
     * priceList[i].
     */
    var priceList: MutableList<RedisPrice> = ArrayList()
    /**
     * The cards are kept in screen order, so an array index matches a priceList index.
     */
    lateinit var vipPriceList : Array<VipPriceView>
    /**
     * Holds the id of the first price once the list loads, and -1 before that.
     */
    var goodsId  = -1
    /**
     * Stays -1 until a card is tapped, then holds that card's position even if its price was
     * missing.
     */
    var currentIndex  = -1
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.viewModel = mViewModel
        addLoadingObserve(mViewModel)
        // The retry action asks for user info again but not for the goods list.
        loadsir= loadServiceInit(mDatabind.rlBg) {
            showLoading(loadsir )
            mViewModel.getUserInfo(  )
        }
        mDatabind.viewModel = mViewModel
        mDatabind.imgBack.setOnClickListener {
            finish()
        }
        // The first load sends both requests while the loading view covers rlBg.
        showLoading(loadsir )
        mViewModel.getUserInfo(  )
        mViewModel.getGoodsList(  )
        vipPriceList= arrayOf(mDatabind.vipPrice1,
            mDatabind.vipPrice2,
            mDatabind.vipPrice3,
            mDatabind.vipPrice4)

        mDatabind.vipPrice1.setImgVisiable(true )
        mDatabind.vipPrice2.setImgVisiable( false)
         mDatabind.vipPrice3.setImgVisiable( false)
         mDatabind.vipPrice4.setImgVisiable( false)
        var index = 0
         vipPriceList.forEach {
             // Copies the position into a val, because the lambda would otherwise capture index,
             // which is 4 by the time any click happens.
             val  count = index
             it.setOnClickListener {
                 currentIndex = count
                 // a card may be tapped before its price has been loaded
                 val price = priceList.getOrNull(count) ?: return@setOnClickListener
                 // Walks all cards so that only the tapped one stays selected. For example,
                 // tapping the third card (count 2) sets m_selected on vipPrice3 alone.
                 var  itcount = 0
                 vipPriceList.forEach {
                     it.m_selected = count ==itcount
                             itcount++
                 }
                 /**
                  * 拼接对应的支付地址
                  */
                 val url = String.format(" " + me.hgj.jetpackmvvm.demo.app.network.payPageUrl("/", "https://pay.example/") + "#/pay/stu?uid=%d&loginCode=%s&goodsId=%d",
                     appViewModel.userInfo.value?.userId,
                     appViewModel.userInfo.value?.loginCode,
                     price.id)
                 // The log keeps only the address before the query string plus the goods id, so
                 // the uid and loginCode stay out of it.
                 showLog("支付地址 = " + url.substringBefore("?") + " goodsId=" + price.id)
                 val intent = Intent(this, WebVerticalActivity::class.java)
                 intent.putExtra(WebActivity.WEB_URL, url)
                 intent.putExtra(WebActivity.WEB_title, "支付页面")
                 startActivity(intent)
             }
             index++
                            }

    }

    override fun createObserver() {
        mViewModel.userInfoData.observe( this){resultState ->
            parseState(resultState ,
                {
                    // Starts as the full expiration string and is cut to its first ten characters
                    // only for an active member.
                    var endTime = it.expirationTime
                    GlideUtil.disPlayRoundPic(this,mDatabind.chargeUserPoster,UIUtil.dip2px(this,22.0),it.avatar)
                    mDatabind.chargeUserName.setText(it.nickname)

                    // A null or blank expiration leaves chargeTip1 unchanged.
                    if (!endTime.isNullOrBlank()){
                     val invationDate =  TimeAndDateUtils.dateStringToDate(it.expirationTime,
                         DateTypeEnum.YYYYMMDD_HHMMSS)

                       if (invationDate !=null ){
                          // Membership counts as active when the seconds from today to the
                          // expiration are positive. An expiration in the past gives a negative
                          // count, which leads to the "not a member" text.
                          val bool =    TimeUtil.secondsBetween( DateUtils.getTodayDate(),invationDate )>0
                            if (bool){
                                // Both strings must be at least ten characters long for
                                // substring(0,10) not to throw. If either is shorter, the text is
                                // left as it was.
                                if (it.expirationTime.length>9 &&it.stuRoleCreatedAt.length>9){
                                    endTime =  it.expirationTime.substring(0,10)
                                   val startTime = it.stuRoleCreatedAt.substring(0,10)
                                    showLog("过期时间 ="+endTime +"  ; 创建时间 ="+ startTime)
                                    mDatabind.chargeTip1.setText(startTime+" - "+ endTime)
                                }


                           }else{
                                mDatabind.chargeTip1.setText(  "您还不是会员哦")
                            }
                       }

                    }

                },
                {
                    // On failure, the error message appears as a toast, the error page replaces
                    // the content and the error code is passed on for handling.
                    showToastPopup(it.errorMsg)
                    showError(loadsir)
                    dealErrorCode(it.errCode)
                }
            )
        }

        mViewModel.vipPriceListData.observe( this){resultState ->
            parseState(resultState ,
                {
                    // A null or empty reply keeps the previous cards and priceList.
                    if (it.isNotNull()&&!it.isEmpty()){
                        priceList = it as MutableList<RedisPrice>
                        priceList.forEachIndexed { index, priceVipCenter ->
                            if (vipPriceList.size  > index){
                             val  vipPriceView =    vipPriceList.get(index)
                             vipPriceView.setPrice( priceVipCenter  )
                                // Each load selects the first card again, replacing any earlier
                                // tap selection.
                                vipPriceView.m_selected = index ==0

                                if (index ==0){
                                    goodsId= priceVipCenter.id
                                }


                            }
                        }
                    }
                 }
            )
        }

    }

}
