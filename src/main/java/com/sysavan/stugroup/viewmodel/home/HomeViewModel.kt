/*
 * An empty view model that adds nothing to its BaseViewModel parent.
 */
package com.sysavan.stugroup.viewmodel.home

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class HomeViewModel : BaseViewModel(){

}
