package com.sysavan.stugroup.jobs

import com.sysavan.stugroup.host.ProgramHost
import com.sysavan.stugroup.jobs.JobHost.await
import com.sysavan.stugroup.jobs.JobHost.login
import com.sysavan.stugroup.jobs.JobHost.success
import com.sysavan.stugroup.viewmodel.book.RequestSmartResourcesViewModel
import com.sysavan.stugroup.viewmodel.home.MyPurchaseViewModel
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Recent practice, favourites, works, purchases. */
@RunWith(RobolectricTestRunner::class)
class RecordsJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = ProgramHost.startBackend()
    }

    /** A practised lesson heads the practice list; the statistics count it. */
    @Test
    fun recentPractice() {
        login()
        val res = RequestSmartResourcesViewModel()
        success(await(res.practiceRecordAllData) { res.practiceRecordAll("1", 112, 0) })
        val home = RequestSmartHomeViewModel()
        val list = await(home.practiceInfoList) { home.getPracticeList(true) }
        assertEquals(112, list.listData[0].bookId)
        assertTrue(success(await(home.statisticsData) { home.getPracticeStatistics() }).todayCount >= 1)
    }

    /** A saved favourite is on the favourites page. */
    @Test
    fun favourites() {
        login()
        val vm = RequestSmartResourcesViewModel()
        success(await(vm.saveResourceData) { vm.saveResource(121) })
        val list = await(vm.collectInfoList) { vm.getCollectList(true) }
        assertTrue(list.isSuccess)
        assertTrue(list.listData.any { it.bookId == 121 })
    }

    /** The works page answers (a user with no recordings has none). */
    @Test
    fun works() {
        login("13800000002")
        val vm = RequestSmartResourcesViewModel()
        val list = await(vm.worksPagersList) { vm.getWorksPageList(true) }
        assertTrue(list.isSuccess)
        assertTrue(list.listData.isEmpty())
    }

    /** The bought book and its lessons. */
    @Test
    fun purchases() {
        login()
        val vm = MyPurchaseViewModel()
        assertEquals(listOf(100), await(vm.bookList) { vm.getMyBookList(true) }.listData.map { it.bookId })
        val songs = await(vm.songList) { vm.getMySongList(true) }
        assertEquals(listOf(111, 112, 121), songs.listData.map { it.id })
    }

    /** The news list's next page is added to the list, not put in the place of the first. */
    @Test
    fun newsNextPage() {
        login()
        val home = RequestSmartHomeViewModel()
        await(home.newsPagesList) { home.getNewsPages(true) }
        val next = await(home.newsPagesList) { home.getNewsPages(false) }
        assertTrue(next.isSuccess)
        assertFalse(next.isRefresh)
    }
}
