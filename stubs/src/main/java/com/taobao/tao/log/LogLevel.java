// Stand-in for the TLog SDK: log levels.
package com.taobao.tao.log;

public enum LogLevel { ALL, V, D, I, W, E, L, N }
