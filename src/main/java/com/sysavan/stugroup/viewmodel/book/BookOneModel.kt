package com.sysavan.stugroup.viewmodel.book

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel

/**
 * Holds no state or requests; the page's requests go through RequestBookResourcesViewModel.
 */
class BookOneModel : BaseViewModel()
