/*
 * Adds a single new CashierInitJob to the caller's Runnable list, keeping no state.
 */
package com.tmall.ighw.wireless.task.gen;

import com.tmall.campus.cashier.CashierInitJob;
import com.tmall.ighw.wireless.task.runtime.ITaskLoader;

import java.util.List;

public class TaskLoader$$campus_cashier implements ITaskLoader{

    @Override
    public void loadInto(List<Runnable> list){
        // The job is appended after whatever the list already holds.
        list.add(new CashierInitJob());
    }
}
