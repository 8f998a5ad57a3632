/*
 * Runs a once-per-second countdown from now until a cached expiry time, reporting each remaining
 * second and the end through callbacks. startCount reads the cached date string and works out the
 * seconds left. It then starts a flow-based coroutine that counts down to zero. The shared
 * instance keeps the current job, so a new start replaces the running countdown.
 */
package com.sysavan.stugroup.app.event

import com.sysavan.stugroup.util.TimeUtil
import com.sysavan.stugroup.util.date.DateTypeEnum
import com.sysavan.stugroup.util.date.DateUtils
import com.sysavan.stugroup.util.date.TimeAndDateUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.util.LogUtils

class SYCountdown {
    private var countDown: Job?=null
    private var totalCount: Long = 100;

    companion object {
        //单例
        val intance: SYCountdown by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SYCountdown()
        }
    }

    fun startCount(onTick:(Int) -> Unit , onFinish: () -> Unit){
        // Cancelling the old job also completes its flow, so the old onFinish callback runs too.
        countDown?.cancel()
        //剩余总时间 。后一个减去前一个
        var dateString = CacheUtil.getExpireDateString()
        var expireDate = TimeAndDateUtils.dateStringToDate(dateString,DateTypeEnum.YYYYMMDD_HHMMSS)
        LogUtils.debugInfo("过期时间： $expireDate")
        // If the cached string fails to parse, nothing new starts, and the previous countdown
        // stays cancelled.
        if (expireDate != null){
            totalCount = TimeUtil.secondsBetween(DateUtils.getTodayDate(),expireDate)
            LogUtils.debugInfo("剩余总时间： "+"$totalCount 秒")

            // The seconds are narrowed to Int. For example, 90 seconds left emits 90, 89 … 0,
            // which is 91 ticks.
            countDown = countDownCoroutines(totalCount.toInt(),{
                LogUtils.debugInfo("剩余总时间： "+"$it 秒 === ")
                onTick(it)
            },{
                onFinish()
            })
        }
    }

    private fun countDownCoroutines(total: Int,onTick:(Int) -> Unit,onFinish: () -> Unit,scope: CoroutineScope = GlobalScope): Job{
        // The loop runs on Default, while onEach and onCompletion sit above flowOn(Main), so both
        // callbacks run on the main thread.
        return flow {
            // A negative total gives an empty range, so onFinish fires at once with no ticks.
            for (i in total downTo 0) {
                emit(i)
                delay(1000)
            }
        }
            .flowOn(Dispatchers.Default)
            .onCompletion { onFinish() }
            .onEach { onTick(it) }
            .flowOn(Dispatchers.Main)
            .launchIn(scope) // 使用协程作用域
    }

}
