package com.tmall.campus.home.main.ui
