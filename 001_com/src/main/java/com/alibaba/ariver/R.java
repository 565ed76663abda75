package com.alibaba.ariver;

public final class R {}
