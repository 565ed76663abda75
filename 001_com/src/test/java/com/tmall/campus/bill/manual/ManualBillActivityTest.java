/*
 * Drives the manual bill screen. The first test opens it through aiBookkeeping/input and picks the
 * first category. It taps 1, 2, +, 3, ., 5 and confirm, then takes the last logged save request
 * and checks that the amount is 15.5 (12 + 3.5) and that the request mentions food. The second
 * test opens the screen in edit mode for a bill whose amount is 12.0. It clears the amount and
 * types 3, recreates the activity, and expects 3 to survive.
 */
package com.tmall.campus.bill.manual;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.R;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Manual bill entry (route aiBookkeeping/input): a category picked and "12+3.5" typed on the keypad saves 15.5. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ManualBillActivityTest extends HomeTestSupport {
    /**
     * Used both to write the save answer and to pick the save request out of the log.
     */
    private static final String SAVE = "mtop.tmall.campus.content.ai.accounting.bill.edit";

    @Test
    public void typedExpressionIsSavedAsItsSum() throws Exception {
        // Answers are written for the category list and for the save.
        answers(gateway.getRoot(), "../stubs/data/mtop", "mtop.tmall.campus.content.ai.accounting.bill.category.list", SAVE);
        start();
        Intent intent = open("aiBookkeeping/input");
        assertEquals(ManualBillActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ManualBillActivity.class, intent).setup().get();

        RecyclerView categories = activity.findViewById(R.id.rv_categories);
        waitFor(() -> categories.getChildCount() > 0 && categories.getChildAt(0).getHeight() > 0);
        assertTrue("category rows not laid out", categories.getChildAt(0).getHeight() > 0);
        // Taps the first category row; the keypad is waited for after this tap.
        categories.getChildAt(0).performClick();
        View keypad = activity.findViewById(R.id.keyboard);
        waitFor(() -> keypad.isShown() && keypad.getHeight() > 0);
        assertTrue("the keypad did not show", keypad.isShown() && activity.findViewById(R.id.key_1).getHeight() > 0);
        // The keys spell 12+3.5; confirm saves the sum, 15.5.
        for (int key : new int[]{R.id.key_1, R.id.key_2, R.id.key_plus, R.id.key_3, R.id.key_dot, R.id.key_5, R.id.key_confirm}) {
            activity.findViewById(key).performClick();
        }
        waitFor(() -> requests(gateway.getRoot()).contains(SAVE));

        String save = null;
        // Keeps the last log line that starts with the save API name followed by a tab.
        for (String line : requests(gateway.getRoot()).split("\n")) {
            if (line.startsWith(SAVE + "\t")) save = line;
        }
        // The pattern accepts 15.5 with or without quotes, followed by a comma or a closing brace,
        // so 15.50 or 115.5 would not match.
        assertTrue(String.valueOf(save), save != null && save.matches(".*\"amount\":\"?15.5\"?[,}].*") && save.contains("food"));
    }

    @Test
    public void anEditedBillKeepsTheTypedAmountOnRotation() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", "mtop.tmall.campus.content.ai.accounting.bill.category.list");
        android.app.Application app = start();
        // 12.0 is the amount the screen must show; the other constructor values are not checked.
        com.tmall.campus.bill.bean.BillItem item = new com.tmall.campus.bill.bean.BillItem(
                7L, "expense", null, null, null, 12.0, null, "午饭", null, null);
        // Built directly, with an edit-mode BillParams, instead of through the route.
        Intent intent = new Intent(app, ManualBillActivity.class)
                .putExtra("bill_params", new com.tmall.campus.bill.bean.BillParams("edit", item));
        org.robolectric.android.controller.ActivityController<ManualBillActivity> screen =
                Robolectric.buildActivity(ManualBillActivity.class, intent).setup();
        android.widget.TextView amount = screen.get().findViewById(R.id.tv_amount);
        // The edited bill's amount shows as 12.0, with one decimal.
        waitFor(() -> "12.0".contentEquals(amount.getText()));
        assertEquals("12.0", amount.getText().toString());
        // key_ac clears the amount, so the next key starts a new value, and the amount then reads
        // 3.
        screen.get().findViewById(R.id.key_ac).performClick();
        screen.get().findViewById(R.id.key_3).performClick();
        waitFor(() -> "3".contentEquals(amount.getText()));
        assertEquals("3", amount.getText().toString());

        // recreate destroys and rebuilds the activity, as a rotation would; the view must then be
        // looked up again in the new instance.
        screen.recreate();
        android.widget.TextView restored = screen.get().findViewById(R.id.tv_amount);
        settle();
        // The amount is 3 and not the intent's 12.0, so the typed value takes priority over the
        // original bill when the screen is restored.
        assertEquals("3", restored.getText().toString());
    }
}
