/*
 * Declares a view model with no members of its own beyond what BaseViewModel provides.
 */
package com.sysavan.stugroup.viewmodel.login

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class RequestLoginSmartViewModel : BaseViewModel() {

}
