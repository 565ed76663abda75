/*
 * Empty marker object passed to the UuidTask and SeedTask constructors.
 */
package cj.mobile.device;

/**
 * 传给异步任务的空标记对象
 */
public class DummyToken {
    public DummyToken() {}
}
