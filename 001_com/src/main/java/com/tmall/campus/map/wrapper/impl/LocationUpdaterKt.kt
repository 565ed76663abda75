package com.tmall.campus.map.wrapper.impl
