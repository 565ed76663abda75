package com.tmall.campus.course
