package com.tmall.campus.user
