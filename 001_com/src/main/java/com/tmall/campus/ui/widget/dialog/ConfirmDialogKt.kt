package com.tmall.campus.ui.widget.dialog
