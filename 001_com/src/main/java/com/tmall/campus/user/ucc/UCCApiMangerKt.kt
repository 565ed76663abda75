package com.tmall.campus.user.ucc

/**
 * Result codes for UCC callbacks; either cancel code skips the bind failure toast.
 */
const val CODE_SUCCESS = 0
const val MSG_SUCCESS = "success"

const val CODE_USER_CANCEL = 10004
const val CODE_H5_USER_CANCEL = 1403
