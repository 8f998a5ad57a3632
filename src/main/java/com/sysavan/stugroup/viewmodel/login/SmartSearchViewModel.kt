/*
 * Holds the search input text in an observable string field and makes no requests of its own.
 */
package com.sysavan.stugroup.viewmodel.login

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.callback.databind.StringObservableField

class SmartSearchViewModel : BaseViewModel() {
    var searchContent = StringObservableField()

}
