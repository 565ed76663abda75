/*
 * PageStore that stores nothing: get always returns null and put discards its data.
 */
package cj.mobile.store;

import cj.mobile.model.PageData;

public class EmptyPageStore implements PageStore {
    @Override
    public PageData get(String num) {
        return null;
    }

    @Override
    public void put(String num, PageData pageData) {

    }
}
