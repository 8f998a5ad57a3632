package com.sysavan.stugroup.jobs

import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.home.RedisPrice
import com.sysavan.stugroup.host.ProgramHost
import com.sysavan.stugroup.jobs.JobHost.answer
import com.sysavan.stugroup.jobs.JobHost.await
import com.sysavan.stugroup.jobs.JobHost.login
import com.sysavan.stugroup.jobs.JobHost.success
import com.sysavan.stugroup.viewmodel.ChargeCenterViewModel
import com.sysavan.stugroup.viewmodel.ChargeHistoryViewModel
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import java.net.URL
import me.hgj.jetpackmvvm.demo.app.network.payPageUrl
import me.hgj.jetpackmvvm.network.AppException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Add practice time, update check, VIP pay page, charge page + history. */
@RunWith(RobolectricTestRunner::class)
class MoneyJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = ProgramHost.startBackend()
    }

    /** A price from the time list is paid in coins and extends the expiry; too few coins answer 91000. */
    @Test
    fun addPracticeTime() {
        login()
        val prices = answer<Any> { done -> appViewModel.getRedisPrice({ done(it) }, { done(it) }) }
        val first = (prices as List<*>)[0] as RedisPrice
        val home = RequestSmartHomeViewModel()
        val before = success(await(home.userInfoData) { home.getUserInfo() })
        assertEquals("ok", answer<Any> { done -> appViewModel.addTime(first, { done("ok") }, { done(it) }) })
        val after = success(await(home.userInfoData) { home.getUserInfo() })
        assertEquals(before.coins - first.amount.toInt(), after.coins)
        assertTrue(after.expirationTime > before.expirationTime)
        login("13800000002")
        val refused = answer<Any> { done -> appViewModel.addTime(first, { done("ok") }, { done(it) }) }
        assertEquals(91000, (refused as AppException).errCode)
    }

    /** The version check answers the newest version, not newer than the app's 13000. */
    @Test
    fun updateCheck() {
        login()
        val vm = RequestSmartHomeViewModel()
        val version = success(await(vm.newestVersionData) { vm.getNewestVersion("13000") })
        assertTrue(version.versionCode <= 13000)
    }

    /** Four VIP goods; the pay page answers unpaid and the expiry stays. */
    @Test
    fun vipPayPageAnswersUnpaid() {
        login("13800000002")
        val vm = ChargeCenterViewModel()
        assertEquals(4, success(await(vm.vipPriceListData) { vm.getGoodsList() }).size)
        val page = URL(payPageUrl("/", "https://pay.example/") + "#/pay/stu?goodsId=11").readText()
        assertTrue(page.contains("订单未支付"))
        assertEquals("", success(await(vm.userInfoData) { vm.getUserInfo() }).expirationTime)
    }

    /** The charge page answers unpaid; the history lists the user's coin changes. */
    @Test
    fun chargePageAndHistory() {
        login()
        assertTrue(URL(payPageUrl("/test-h5/", "http://pay.example/test-h5/") + "#/charge").readText().contains("订单未支付"))
        val vm = ChargeHistoryViewModel()
        val list = await(vm.data) { vm.getData(true) }
        assertTrue(list.isSuccess)
    }
}
