/*
 * Lazy top-level accessors for App's shared ViewModels, readable only after App.onCreate, plus the
 * registration id.
 */
package com.sysavan.stugroup.app

import me.hgj.jetpackmvvm.demo.app.event.AppSmartViewModel
import me.hgj.jetpackmvvm.demo.app.event.EventViewModel

val appViewModel: AppSmartViewModel by lazy { App.appViewModelInstance }




val eventViewModel: EventViewModel by lazy { App.eventViewModelInstance }
val wxID = "YOUR_WECHAT_APP_ID"
