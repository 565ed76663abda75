package com.tmall.campus.and.main
