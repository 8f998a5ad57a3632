/*
 * Checks the catalogue against the backend's seeded data, which the backend server is started once
 * to serve. Most steps call the home, resource and search view models directly and wait on their
 * results through JobHost's await. The two favourite tests also build the lesson and piece screens
 * from intents carrying a title and a book id. They click each screen's collect toggle and then
 * confirm the change through a separate resources view model. Each test logs in first, so every
 * request runs as a logged-in user.
 */
package com.sysavan.stugroup.jobs

import android.content.Intent
import com.sysavan.stugroup.host.ProgramHost
import com.sysavan.stugroup.jobs.JobHost.until
import com.sysavan.stugroup.ui.ac.level.ResourceListDetailActivity
import com.sysavan.stugroup.ui.ac.level.SmartDetailActivity
import com.sysavan.stugroup.util.Constants
import me.hgj.jetpackmvvm.state.ResultState
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.sysavan.stugroup.jobs.JobHost.await
import com.sysavan.stugroup.jobs.JobHost.login
import com.sysavan.stugroup.jobs.JobHost.success
import com.sysavan.stugroup.viewmodel.book.RequestSmartResourcesViewModel
import com.sysavan.stugroup.viewmodel.home.RequestSearchViewModel
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home data, book levels, lesson resources + favourite, search. */
@RunWith(RobolectricTestRunner::class)
class CatalogueJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = ProgramHost.startBackend()
    }

    /** The home screen's calls: category tabs with themes, user info, statistics, recent practice. */
    @Test
    fun homeScreenData() {
        login()
        val vm = RequestSmartHomeViewModel()
        val types = success(await(vm.themeListData) { vm.getDpThemeList() })
        // The first category's themes, checked in order.
        assertEquals(listOf("启蒙", "进阶"), types[0].themeList.map { it.themeName })
        assertEquals("小明", success(await(vm.userInfoData) { vm.getUserInfo() }).nickname)
        success(await(vm.checkRoleInfo) { vm.checkStudentRole() })
        // Only bounds are checked here: the practice count is not negative and the home list holds
        // at most 10 records.
        assertTrue(success(await(vm.statisticsData) { vm.getPracticeStatistics() }).allCount >= 0)
        assertTrue(success(await(vm.practiceHomeData) { vm.getHomePracticeList() }).records.size <= 10)
    }

    /** Level 1 by theme (owned book open, bought-not book locked), levels 2 and 3 by parent. */
    @Test
    fun browseBookLevels() {
        login()
        val vm = RequestSmartHomeViewModel()
        // Level 1 is asked for by theme id 1 with no parent. The map pairs each bookId with its
        // bookStatus: 100 is open (1) and 200 is locked (0).
        val one = await(vm.bookData) { vm.getPageBookData(true, 1, null) }
        assertEquals(mapOf(100 to 1, 200 to 0), one.listData.associate { it.bookId to it.bookStatus })
        // Levels below the first are asked for by parent id with no theme: parent 100 gives two
        // units, and unit 110 gives books 111 and 112.
        val two = await(vm.bookData) { vm.getPageBookData(true, null, 100) }
        assertEquals(listOf("第一单元 认识键盘", "第二单元 五指位置"), two.listData.map { it.bookName })
        val three = await(vm.bookData) { vm.getPageBookData(true, null, 110) }
        assertEquals(listOf(111, 112), three.listData.map { it.bookId })
    }

    /** The lesson screen lists the resources by type; its collect toggle saves, then deletes, the favourite. */
    @Test
    fun lessonResourcesAndFavourite() {
        login()
        // The screen reads its title and book id (111) from these extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), ResourceListDetailActivity::class.java)
            .putExtra(Constants.ACTIVITY_INTENT_TAG, "中央C").putExtra(Constants.SOURCE_INFO, 111)
        val screen = Robolectric.buildActivity(ResourceListDetailActivity::class.java, intent).setup().get()
        until { screen.mViewModel.resourceData.value is ResultState.Success }
        // Book 111's resources fill three rows in the list.
        assertEquals(3, screen.mDatabind.rcSmartDetail.adapter!!.itemCount)
        screen.mDatabind.rlCollectStatus.performClick()
        until { screen.mViewModel.saveResourceData.value != null }
        assertEquals("已收藏", screen.mDatabind.tvCollectStatus.text.toString())
        val vm = RequestSmartResourcesViewModel()
        // A fresh view model reads the backend again, so status 1 shows the favourite was saved on
        // the server, not just on the screen.
        assertEquals(1, success(await(vm.resourceData) { vm.getResource("111") })[0].collectionStatus)
        assertTrue(await(vm.collectInfoList) { vm.getCollectList(true) }.listData.any { it.bookId == 111 })
        // The same toggle clicked again deletes the favourite, and the status returns to 0.
        screen.mDatabind.rlCollectStatus.performClick()
        until { screen.mViewModel.deleteResourceData.value != null }
        assertEquals(0, success(await(vm.resourceData) { vm.getResource("111") })[0].collectionStatus)
    }

    /** From the piece screen (SmartDetailActivity): its collect toggle saves the piece's lesson as a favourite. */
    @Test
    fun pieceScreenFavourite() {
        login()
        val intent = Intent(RuntimeEnvironment.getApplication(), SmartDetailActivity::class.java)
            .putExtra(Constants.ACTIVITY_INTENT_TAG, "小星星").putExtra(Constants.SOURCE_INFO, 112)
        val screen = Robolectric.buildActivity(SmartDetailActivity::class.java, intent).setup().get()
        until { screen.mViewModel.resourceData.value is ResultState.Success }
        screen.mDatabind.rlCollectStatus.performClick()
        until { screen.mViewModel.saveResourceData.value != null }
        val vm = RequestSmartResourcesViewModel()
        assertEquals(1, success(await(vm.resourceData) { vm.getResource("112") })[0].collectionStatus)
        // A second click deletes the favourite of book 112, and the test waits for that delete's
        // result.
        screen.mDatabind.rlCollectStatus.performClick()
        until { screen.mViewModel.deleteResourceData.value != null }
    }

    /** Search by part of a lesson's name. */
    @Test
    fun searchLessons() {
        login()
        val vm = RequestSearchViewModel()
        // "星" is only part of the lesson's name, and exactly one lesson is expected to match it.
        val found = await(vm.searchList) { vm.getSearchBook("星") }
        assertTrue(found.isSuccess)
        assertEquals(listOf("小星星"), found.listData.map { it.bookName })
    }
}
