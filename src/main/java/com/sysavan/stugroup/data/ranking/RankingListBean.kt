/*
 * Data holder for one ranking-list row; only nickname, sumSecnd and position must be non-null.
 */
package com.sysavan.stugroup.data.ranking

 data class RankingListBean (
     //昵称
     var nickname:String,
     //id
     var id:Int?,
     //头像
     var avatar:String?,

     var countResource: Int?,
     var dayCount:Int?,
     var sumSecnd:Int,
     var expirationTime: String?,
     //排名
     var position:Int)
