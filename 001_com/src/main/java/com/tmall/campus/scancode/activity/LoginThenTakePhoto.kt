package com.tmall.campus.scancode.activity

/** Take a photo when logged in, otherwise prompt login. */
suspend fun ToolsCaptureActivity.loginThenTakePhoto() {
    // A null userCenter counts as logged out, and startLogin is skipped too.
    if (userCenter?.isLogin() == true) {
        takePhoto()
    } else {
        userCenter?.startLogin()
    }
}
