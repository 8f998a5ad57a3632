package com.sysavan.stugroup.jobs

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.ranking.RankingListBean
import com.sysavan.stugroup.gdx.GiftParticleEffectView
import com.sysavan.stugroup.host.ProgramHost
import com.sysavan.stugroup.ui.ac.gdx.FFGlodActivity
import com.sysavan.stugroup.ui.ac.gdx.GdxPlayActivity
import com.sysavan.stugroup.ui.ac.paly.PicLookActivity
import com.sysavan.stugroup.ui.adapter.ranking.SchoolStudentRankingAdapter
import java.time.Duration
import com.sysavan.stugroup.jobs.JobHost.await
import com.sysavan.stugroup.jobs.JobHost.login
import com.sysavan.stugroup.jobs.JobHost.success
import com.sysavan.stugroup.viewmodel.book.RequestBookResourcesViewModel
import com.sysavan.stugroup.viewmodel.book.RequestSmartResourcesViewModel
import com.sysavan.stugroup.viewmodel.home.RequestRankingViewModel
import java.time.LocalDate
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Gold coin screen (FFGlodActivity / GoldRankFrgment, the gift scene of GdxPlayActivity), homework ranking (RankingActivity), Dp books (BookResourcesFragment, PicLook*). */
@RunWith(RobolectricTestRunner::class)
class RankingJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = ProgramHost.startBackend()
    }

    /** Coins sent to a schoolmate show in the 14-day list and lift them in the coin ranking; unknown ids are refused. */
    @Test
    fun goldCoins() {
        login()
        val vm = RequestRankingViewModel()
        val json = "application/json; charset=utf-8".toMediaTypeOrNull()
        val before = success(await(vm.glodrankingData) { vm.getGlod(1, "小红") }).single()
        success(await(vm.sendCoinsData) { vm.sendCoins(500, RequestBody.create(json, "[\"2\"]")) })
        val recent = success(await(vm.glodrankingData) { vm.getGlod(1, "小红") })
        assertEquals(listOf(2), recent.map { it.id })
        assertEquals(before.coins!! + 500, recent[0].coins)
        assertEquals(before.sumCoins!! + 500, recent[0].sumCoins)
        val ranking = success(await(vm.glodrankingData) { vm.request({ httpRequestCoroutine.getUserCoinsRanking() }, vm.glodrankingData) })
        assertEquals(2, ranking[0].id)
        assertTrue(await(vm.sendCoinsData) { vm.sendCoins(5, RequestBody.create(json, "[\"99\"]")) } is ResultState.Error)
    }

    /** On the gold-coin screen a search that finds no one, then clearing it, shows the schoolmates' list again. */
    @Test
    fun goldCoinListAfterAnEmptySearch() {
        login()
        val screen = Robolectric.buildActivity(FFGlodActivity::class.java).setup().get()
        JobHost.until { screen.allStu.isNotEmpty() }
        screen.mDatabind.edit.setText("无此人")
        JobHost.until { screen.allStu.isEmpty() }
        screen.mDatabind.delete.performClick()
        JobHost.until { screen.allStu.isNotEmpty() }
        assertTrue(screen.mDatabind.recyclerView.isShown)
    }

    /**
     * The gold-coin screen FFGlodActivity opens once coins are sent plays its gift scene on the host's GL thread once
     * its three sounds have each reported their load, as on a device: its six effects are emitted and end (the scene's
     * begin and over broadcasts) and the screen closes; its scene is paused and disposed with the fragment.
     */
    @Test
    fun giftScene() {
        val app = RuntimeEnvironment.getApplication()
        val heard = mutableListOf<String>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { heard += intent.action!! }
        }, IntentFilter(GiftParticleEffectView.ACTION_BEGIN).apply { addAction(GiftParticleEffectView.ACTION_OVER) })
        val screen = Robolectric.buildActivity(GdxPlayActivity::class.java,
            Intent(app, GdxPlayActivity::class.java).putExtra("stus", "小红").putExtra("glodnum", 500)).setup()
        listOf(R.raw.come_in, R.raw.sjb, R.raw.an_bbb).forEach { shadowOf(screen.get().soundPool).notifyResourceLoaded(it, true) }
        val end = System.currentTimeMillis() + 20_000
        while (!screen.get().isFinishing || heard.count { it == GiftParticleEffectView.ACTION_OVER } < 6) {
            assertTrue("gift scene not ended", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        screen.pause().stop().destroy()
        assertEquals(12, heard.size)
        assertEquals(6, heard.count { it == GiftParticleEffectView.ACTION_BEGIN })
    }

    /** A practice counts in today's homework and practice-time rankings; a better score becomes the lesson's best. */
    @Test
    fun rankings() {
        login()
        val res = RequestSmartResourcesViewModel()
        val vm = RequestRankingViewModel()
        val today = LocalDate.now().toString()
        fun homework() = success(await(vm.rankingHomeworkData) { vm.getStudentDoHomeworkRankingData(today, today) }).first { it.id == 1 }
        fun school() = success(await(vm.rankingData) { vm.getRankingData(today, today) }).first { it.id == 1 }
        val best = success(await(res.maxScoreData) { res.getMaxScore("112") }).toInt()
        val (count, seconds) = homework().count to school().sumSecnd
        success(await(res.practiceRecordAllData) { res.practiceRecordAll("1", 112, 0) })
        success(await(res.detailsData) { res.savePracticeDetails(112, "90", "80", "85", "95", "0", "3", "${best + 1}") })
        assertEquals("${best + 1}", success(await(res.maxScoreData) { res.getMaxScore("112") }))
        assertEquals(count + 1, homework().count)
        assertTrue(homework().complete >= 1)
        assertEquals(seconds + 95, school().sumSecnd)
    }

    /** A Dp book lists its units with their lessons; a lesson's paper opens the image screen. */
    @Test
    fun dpBookResources() {
        login()
        val vm = RequestBookResourcesViewModel()
        val units = await(vm.bookData) { vm.getPageBookData(true, 100) }.listData
        assertEquals(listOf(110, 120), units.map { it.bookId })
        assertEquals(listOf(111, 112), units[0].items!!.map { it.bookId })
        assertEquals(1, units[0].items!![0].jump)
        val paper = success(await(vm.exData) { vm.getExaminationPaper(111) })
        assertEquals("sdk", paper[0].contentType)
        assertEquals(listOf("image/111-1.png"), paper.first { it.contentType == "image" }.urls)
        assertEquals("video/111-1.mp4", paper.first { it.contentType == "video" }.sresourceAudiovisuals[0].video)
        val screen = Robolectric.buildActivity(PicLookActivity::class.java, Intent().putExtra("pid", 111).putExtra("name", "Dp")).setup().get()
        JobHost.until { screen.mDatabind.tIndex.text.startsWith("1/") }
    }

    /** The school ranking shows an hour's practice (3600 s) as 1 h 0 min. */
    @Test
    fun schoolRankingShowsAnHour() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen) }
        val adapter = SchoolStudentRankingAdapter()
        list.adapter = adapter
        adapter.setList(listOf(RankingListBean("小红", 2, null, 0, 1, 3600, null, 1)))
        val row = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(row, 0)
        assertEquals("1", row.getView<TextView>(R.id.h).text.toString())
        assertEquals("0", row.getView<TextView>(R.id.m).text.toString())
    }
}
