package com.tmall.campus.ui.widget.community
