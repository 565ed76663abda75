/*
 * Contract for saving and fetching PageData under a string key.
 */
package cj.mobile.store;

import cj.mobile.model.PageData;

public interface PageStore {
    PageData get(String type);

    void put(String type, PageData pageData);
}
