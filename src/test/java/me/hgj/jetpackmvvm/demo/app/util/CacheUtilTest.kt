/*
 * Runs CacheUtil's stored settings against MMKV under Robolectric: before each test MMKV is
 * pointed at a folder in the test application's files directory, then values are written through
 * CacheUtil and read back. One test shows that storing a null login logs out but keeps the policy
 * consent, while clearSaveData drops the consent and makes isFirst true again. The other shows
 * that the search history survives clearSaveData while an int entry does not.
 */
package me.hgj.jetpackmvvm.demo.app.util

import android.app.Application
import com.sysavan.stugroup.data.bean.LoginInfo
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The stored login on the real MMKV class (native calls answered by the test host's ShadowMMKV). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CacheUtilTest {

    @Before
    fun initMmkv() {
        val app = RuntimeEnvironment.getApplication()
        // CacheUtil's reads and writes need MMKV initialised first.
        MMKV.initialize(app.filesDir.absolutePath + "/mmkv")
    }

    @Test
    fun storedLoginReadsBackAndLogoutClearsItWithThePolicyConsent() {
        // No login is stored at the start, so this test needs an empty store.
        assertFalse(CacheUtil.isLogin())
        val login = LoginInfo(7, 1, 0, "code-1", "2030-01-01 00:00:00", "2024-01-01 00:00:00", "2024-01-01 00:00:00")
        CacheUtil.setAgreePolicy(true)
        CacheUtil.setUserSmart(login)
        assertTrue(CacheUtil.isLogin())
        assertEquals(login, CacheUtil.getUserSmart())

        CacheUtil.setUserSmart(null)
        assertFalse(CacheUtil.isLogin())
        assertNull(CacheUtil.getUserSmart())
        assertTrue(CacheUtil.getIsAgreePolicy())

        // Logout wipes the whole "app" id, the policy consent too.
        CacheUtil.clearSaveData()
        assertFalse(CacheUtil.getIsAgreePolicy())
        assertTrue(CacheUtil.isFirst())
    }

    @Test
    fun searchHistoryLivesApartFromTheClearedAppData() {
        CacheUtil.setSearchHistoryData("[\"scales\"]")
        CacheUtil.setIntCache("midi_status_tag", 1)
        CacheUtil.clearSaveData()
        // -1 is what getIntCache gives once the key is cleared.
        assertEquals(-1, CacheUtil.getIntCache("midi_status_tag"))
        assertEquals("[\"scales\"]", CacheUtil.getSearchHistoryData())
    }
}
