/*
 * Declares an empty settings view model with no state or requests.
 */
package com.sysavan.stugroup.viewmodel

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

class SettingViewmodel :BaseViewModel(){


    
}
