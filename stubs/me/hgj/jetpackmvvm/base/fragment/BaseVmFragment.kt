// Stands in for the JetpackMvvm library (me.hgj.jetpackmvvm), which no registry serves.
package me.hgj.jetpackmvvm.base.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import me.hgj.jetpackmvvm.base.typeArgument
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/** A fragment whose view model is made from its VM type argument; lazyLoadData() runs once, after the first resume. */
abstract class BaseVmFragment<VM : BaseViewModel> : Fragment() {

    lateinit var mViewModel: VM

    private var lazyLoaded = false

    private val handler = Handler(Looper.getMainLooper())

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun showLoading(message: String)

    abstract fun dismissLoading()

    abstract fun createObserver()

    abstract fun initData()

    abstract fun lazyLoadData()

    /** Delay in ms between the first resume and lazyLoadData(). */
    open fun lazyLoadTime(): Long = 300

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lazyLoaded = false
        mViewModel = ViewModelProvider(this).get(typeArgument(javaClass, BaseViewModel::class.java)) as VM
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (!lazyLoaded) {
            lazyLoaded = true
            handler.postDelayed({
                if (view != null && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) lazyLoadData()
            }, lazyLoadTime())
        }
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /** Shows and dismisses the loading dialog as the given view models ask, while this fragment's view lives. */
    fun addLoadingObserve(vararg viewModels: BaseViewModel) {
        viewModels.forEach { vm ->
            vm.loadingChange.observeNew(viewLifecycleOwner) { msg -> if (msg == null) dismissLoading() else showLoading(msg) }
        }
    }
}
