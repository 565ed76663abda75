package com.tmall.common.community
