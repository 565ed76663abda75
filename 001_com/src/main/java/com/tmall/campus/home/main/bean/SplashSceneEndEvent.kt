/*
 * A stateless marker whose type alone signals that the splash scene ended.
 */
package com.tmall.campus.home.main.bean

class SplashSceneEndEvent
