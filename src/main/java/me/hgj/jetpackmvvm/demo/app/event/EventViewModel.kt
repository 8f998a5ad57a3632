package me.hgj.jetpackmvvm.demo.app.event

import com.sysavan.stugroup.app.event.SYCountdown
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.livedata.event.EventLiveData

/**
 * 描述　: 这里是全局的ViewModel，类似于EventBus，Rxbus
 */
class EventViewModel : BaseViewModel() {

    //定义了 分享/收藏/倒计时更新
    val shareArticleEvent =  EventLiveData<Boolean>()
    val todoEvent = EventLiveData<Boolean>()
    val countTime = EventLiveData<Int>()

    fun startCountdown()
    {
        // The second callback is empty, so nothing happens when it fires.
        SYCountdown.intance.startCount({
            countTime.value=it
        },{

        })
    }
}
