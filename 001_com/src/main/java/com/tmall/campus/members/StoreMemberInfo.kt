/*
 * Holds a member's paid-membership details and store info, with every field a nullable string;
 * @Keep stops code shrinking from removing these classes.
 */
package com.tmall.campus.members

import androidx.annotation.Keep

@Keep
data class StoreMemberInfo(
  val paidMemberInfo: PaidMemberInfo?,
  val storeInfo: StoreInfo?,
) {

  @Keep
  data class PaidMemberInfo(
    val savedAmount: String?,
    val openingTime: String?,
    val expirationTime: String?,
    val firstOpeningTime: String?,
    val opening: String?
  )

  @Keep
  data class StoreInfo(
    val storeId: String?,
    val jumpUrl: String?,
    val storeName: String?,
    val paidMemberStore: String?
  )
}
