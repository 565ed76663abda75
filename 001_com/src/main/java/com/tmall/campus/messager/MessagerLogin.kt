package com.tmall.campus.messager
